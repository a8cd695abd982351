/*
 * Reports facts about the device and the running app: tablet size class, app icon, name and
 * version, a device identifier, model, OS version, usable screen size, foreground state and
 * orientation. Most methods read the shared AppContext.activity, so it must be set before they are
 * called; isTablet takes its own Context, and getDeviceModel and getOsVersion read only Build
 * fields. Failures are caught inside each method and turned into null, an empty string, false or a
 * decoded fallback string rather than thrown. getDeviceId is the only method that writes state,
 * storing its identifier in KeyValueStore.
 */
package com.dalvetec

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import io.github.aakira.napier.Napier
import java.util.UUID
import kotlin.math.pow
import kotlin.math.sqrt

object DeviceInfo {

    fun isTablet(context: Context): Boolean {
        // True when the configuration's screen-size bucket is LARGE or above; this alone is enough
        // to report a tablet.
        val largeLayout = (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        val metrics = DisplayMetrics()

        val wm = context.getSystemService(StringCipher.decode(byteArrayOf(), byteArrayOf(3))) as WindowManager
        wm.defaultDisplay.getMetrics(metrics)
        // Pixels divided by dots per inch gives physical inches, e.g. 1080 px / 400 xdpi = 2.7 in
        // and 2400 px / 400 ydpi = 6.0 in, a diagonal of sqrt(7.29 + 36) ≈ 6.58 in, which is under
        // the 7-inch threshold.
        val widthInches = metrics.widthPixels / metrics.xdpi
        val heightInches = metrics.heightPixels / metrics.ydpi
        val diagonalInches = sqrt(heightInches.toDouble().pow(2.0) + widthInches.toDouble().pow(2.0))

        val large = diagonalInches >= 7.0
        return largeLayout || large
    }

    fun getAppIcon(): Bitmap? {
        return try {
            val applicationInfo =
                AppContext.activity.packageManager.getApplicationInfo(AppContext.activity.packageName, 0)
            val icon = applicationInfo.icon
            // Any Throwable while looking up or decoding the icon yields null instead of a Bitmap.
            BitmapFactory.decodeResource(AppContext.activity.resources, icon)
        } catch (e: Throwable) {
            null
        }
    }

    fun getAppName(): String {
        var applicationName = ""
        try {
            val packageManager: PackageManager = AppContext.activity.packageManager
            val applicationInfo: ApplicationInfo =
                packageManager.getPackageInfo(AppContext.activity.packageName, 0).applicationInfo!!
            val labelRes = applicationInfo.labelRes
            // A labelRes of 0 means no label resource, so the package manager's label is used;
            // otherwise the resource string is loaded. Any Exception, including a null
            // applicationInfo hitting the !!, leaves the result as an empty string.
            applicationName = if (labelRes == 0) packageManager.getApplicationLabel(applicationInfo).toString() else AppContext.activity.resources.getString(labelRes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return applicationName
    }

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        val kv = KeyValueStore.getInstance()
        // A value already in KeyValueStore is returned at once, skipping the Settings lookup.
        val lastId = kv.getString(StringCipher.decode(byteArrayOf(), byteArrayOf()))
        if (lastId != null) {
            return lastId
        }

        var id: String? = null
        try {
            id = Settings.Secure.getString(
                AppContext.activity.contentResolver,
                StringCipher.decode(byteArrayOf(), byteArrayOf(3))
            )
        } catch (e: Throwable) {
            Napier.e(e, tag = StringCipher.decode(byteArrayOf(), byteArrayOf(3))) {
                StringCipher.decode(byteArrayOf(), byteArrayOf())
            }
        }
        // A null, empty, or regex-matching system value is replaced by a random UUID, so the
        // result is never empty.
        if (id == null || "" == id || Regex(StringCipher.decode(byteArrayOf(), byteArrayOf(3))).containsMatchIn(id)) {
            id = UUID.randomUUID().toString()
        }
        // The chosen id is saved before returning, whether it came from Settings or from the UUID.
        kv.putString(StringCipher.decode(byteArrayOf(), byteArrayOf(3)), id)
        return id
    }

    // get device desc
    fun getDeviceModel(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Avoids repeating the manufacturer when the model already starts with it: manufacturer
        // "Acme" with model "Acme X1" gives capitalize("Acme X1"), while model "X1" gives
        // capitalize("Acme") + " X1".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    // get os version
    fun getOsVersion(): String? {
        return Build.VERSION.RELEASE
    }

    // get app version
    fun getAppVersion(): String {
        try {
            val info = AppContext.activity.packageManager.getPackageInfo(AppContext.activity.packageName,
                PackageManager.GET_CONFIGURATIONS)
            // Before API 28 the int versionCode is used, from API 28 on longVersionCode; for
            // versionName "1.2" and code 34 the result is "1.2.34".
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                info.versionName + "." + info.versionCode
            } else {
                info.versionName + "." + info.longVersionCode
            }
        } catch (e: Throwable) {
            Napier.e(e, tag = StringCipher.decode(byteArrayOf(), byteArrayOf())) {
                StringCipher.decode(byteArrayOf(), byteArrayOf())
            }
        }
        // Reached only after an exception has been logged.
        return StringCipher.decode(byteArrayOf(), byteArrayOf(3))
    }

    // get the resolution of the screen
    fun getScreenSize(): String {
        try {
            // From API 30 the size is the window bounds minus system-bar insets, including hidden
            // bars; older versions use the default display's metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = AppContext.activity.windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

                val w = windowMetrics.bounds.width() - insets.left - insets.right
                // E.g. bounds height 2400 with top inset 80 and bottom inset 48 gives h = 2272.
                val h = windowMetrics.bounds.height() - insets.top - insets.bottom
                return "$w" + "" + h
            } else {
                val localDisplayMetrics = DisplayMetrics()
                AppContext.activity.windowManager.defaultDisplay.getMetrics(localDisplayMetrics)
                return localDisplayMetrics.widthPixels.toString() + "" + localDisplayMetrics.heightPixels
            }
        } catch (e: Throwable) {
            Napier.e(e, tag = StringCipher.decode(byteArrayOf(), byteArrayOf())) {
                StringCipher.decode(byteArrayOf(), byteArrayOf())
            }
        }
        return StringCipher.decode(byteArrayOf(), byteArrayOf(3))
    }

    fun isInForeground(): Boolean {
        // Either check alone is enough to count the app as in the foreground.
        return isAppProcessForeground() || isAppOnTopActivity()
    }

    fun isAppProcessForeground(): Boolean {
        try {
            val am = AppContext.activity.getSystemService(StringCipher.decode(byteArrayOf(), byteArrayOf())) as ActivityManager
            val packageName = AppContext.activity.packageName
            val processes: List<ActivityManager.RunningAppProcessInfo>? = am.runningAppProcesses
            if (processes != null) {
                for (info in processes) {
                    // Only a process whose name equals the package name and whose importance is
                    // IMPORTANCE_FOREGROUND counts; a null process list or any exception gives
                    // false.
                    if (info.processName == packageName && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true
                    }
                }
            }
        } catch (e: Throwable) {
        }
        return false
    }

    fun isAppOnTopActivity(): Boolean {
        try {
            val am = AppContext.activity.getSystemService(StringCipher.decode(byteArrayOf(), byteArrayOf())) as ActivityManager
            // Only the single most recent task is asked for; a null topActivity throws at the !!,
            // which the catch turns into false.
            val task = am.getRunningTasks(1)
            if (task.isNotEmpty()) {
                val topActivity: ComponentName = task[0].topActivity!!
                if (topActivity.packageName == AppContext.activity.packageName) {
                    return true
                }
            }
        } catch (e: Throwable) {
        }
        return false
    }

    // check if the phone is currently in landscape mode
    fun isLandscape(): Boolean {
        val orientation = AppContext.activity.resources.configuration.orientation
        return orientation != Configuration.ORIENTATION_PORTRAIT && orientation == Configuration.ORIENTATION_LANDSCAPE
    }
}
