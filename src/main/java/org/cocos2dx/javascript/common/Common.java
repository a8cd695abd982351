package org.cocos2dx.javascript.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalvetec.Session;

import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Common {

    /**
     * Keyed by the MD5 of each error text, so an identical error is reported once per process.
     */
    private static final Map<String,String> errorMap = new ConcurrentHashMap<>();

    public static String getChannelXml(Context context,String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key throws here, and the catch turns that into an
            // empty string.
            return appInfo.metaData.get(key) .toString();
        } catch (Throwable e) {
            return "";
        }
    }

    private static String getApkVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionName;
        } catch (Throwable e) {
            return "0.0.0";
        }
    }

    public static String formatMoney(double sour) {

        Log.i("yjth_xxoo","formatMoney:" + sour);
        String suff = "";
        // Negative amounts get no suffix. An amount of 1,234,567 becomes "1M", 1,500 becomes "1K",
        // and 999 stays "999".
        if(sour >= 1000000000)
        {
            sour /= 1000000000;
            suff = "B";
        }
        else if(sour >= 1000000)
        {
            sour /= 1000000;
            suff = "M";
        }
        else if(sour >= 1000)
        {
            sour /= 1000;
            suff = "K";
        }

        DecimalFormat fmt = new DecimalFormat("#");
        // DOWN truncates toward zero, so 1.99 shows as "1" and never rounds up into the next unit.
        fmt.setRoundingMode(RoundingMode.DOWN);

        return fmt.format(sour) + suff;
    }

    public static String getMd5(String val) {
        String md5 = null;
        try {
            MessageDigest digest=MessageDigest.getInstance("MD5");

            md5 =byte2hex(digest.digest(val.getBytes(StandardCharsets.UTF_8)));

        } catch (Throwable e) {
            Log.i("yjth_xxoo",e.getMessage());
        }

        // Null when hashing fails.
        return md5;
    }

    public static String byte2hex(byte[] b) { //二进制转字符串

        StringBuilder sb=new StringBuilder();
        String tmp="";
        for(byte element:b){
            // The mask keeps negative bytes in 0..255. Single digits are padded, so 0x0A gives
            // "0a".
            tmp=Integer.toHexString(element & 0XFF);
            if(tmp.length()==1){
                sb.append("0").append(tmp);
            }else{
                sb.append(tmp);
            }
        }
        return sb.toString();
    }

    public static void firebasePushError(String tabJson){
        try {
            final String tabJsonMd5 = getMd5(tabJson);
            if (errorMap.containsKey(tabJsonMd5)){
                return;
            }
            errorMap.put(tabJsonMd5,tabJson);
            FirebaseCrashlytics.getInstance().recordException(new Exception(tabJson));
        } catch (Throwable e) {
            Log.i("yjth_xxoo",Log.getStackTraceString(e));
        }
    }

    public static void firebasePushError(Exception e){
        try {
            // Exceptions with a null or empty message are never recorded.
            if (e != null && e.getMessage() != null && !e.getMessage().isEmpty()) {
                final String tabJson = e.getMessage();
                final String tabJsonMd5 = getMd5(tabJson);
                if (errorMap.containsKey(tabJsonMd5)){
                    return;
                }
                errorMap.put(tabJsonMd5,tabJson);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } catch (Throwable e2) {
            Log.i("yjth_xxoo",Log.getStackTraceString(e2));
        }
    }


    public static void pushRewardAdEvent(boolean shouldRemoveAd, String packageName) {

        Map<String, String> values = new HashMap<>();
        values.put("tab_a", packageName);
        if (shouldRemoveAd) {
            // The flag is sent as "1" or "0".
            values.put("tab_b", "1");
        } else {
            values.put("tab_b", "0");
        }
        Session.INSTANCE.putValues("rv_succ", values);
    }

}
