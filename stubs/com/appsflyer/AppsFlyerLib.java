// Stand-in for the AppsFlyer SDK AppsFlyerLib: records events and reports attribution built from what the app set.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Every event logged in this process, as (event name, values). */
    public static final List<Pair<String, Map<String, Object>>> loggedEvents = new CopyOnWriteArrayList<>();

    private final List<AppsFlyerConversionListener> listeners = new ArrayList<>();
    private String uid;
    private String devKey;
    private String outOfStore;
    private String mediaSource;
    private String campaign;
    private String siteId;
    private Date startTime;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
        }
        return uid;
    }

    public void setOutOfStore(String sourceName) {
        outOfStore = sourceName;
    }

    public void setPreinstallAttribution(String mediaSource, String campaign, String siteId) {
        this.mediaSource = mediaSource;
        this.campaign = campaign;
        this.siteId = siteId;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        if (listener != null) {
            registerConversionListener(context, listener);
        }
        return this;
    }

    public void start(Context context) {
        List<AppsFlyerConversionListener> toNotify;
        synchronized (this) {
            if (startTime != null) {
                return;
            }
            startTime = new Date();
            toNotify = new ArrayList<>(listeners);
        }
        for (AppsFlyerConversionListener listener : toNotify) {
            deliver(listener);
        }
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        boolean started;
        synchronized (this) {
            listeners.add(listener);
            started = startTime != null;
        }
        if (started) {
            deliver(listener);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new Pair<>(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
    }

    private void deliver(AppsFlyerConversionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (devKey == null || devKey.isEmpty()) {
                listener.onConversionDataFail("AppsFlyer was started without a dev key");
                return;
            }
            listener.onConversionDataSuccess(conversionData());
        });
    }

    private synchronized Map<String, Object> conversionData() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> data = new HashMap<>();
        data.put("install_time", format.format(startTime));
        data.put("is_first_launch", true);
        if (mediaSource == null) {
            data.put("af_status", "Organic");
        } else {
            data.put("af_status", "Non-organic");
            data.put("media_source", mediaSource);
            data.put("campaign", campaign);
            data.put("af_siteid", siteId);
        }
        if (outOfStore != null) {
            data.put("af_channel", outOfStore);
        }
        return data;
    }
}
