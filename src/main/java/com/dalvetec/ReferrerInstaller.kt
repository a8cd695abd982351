/*
 * On a background thread, asks the package manager which package installed this app and records it
 * as an install_referrer event; any failure goes to the error reporter instead.
 */
package com.dalvetec

/** Reports which store installed the app. */
class ReferrerInstaller {
    fun scheduleConnect() {
        Dispatchers.postToBackground {
            try {
                val context = AppContext.activity
                @Suppress("DEPRECATION")
                val installer = context.packageManager.getInstallerPackageName(context.packageName)
                AppContainer.metrics.recordEvent("install_referrer", mapOf("installer" to installer))
            } catch (e: Throwable) {
                ErrorReporter.report(e)
            }
        }
    }
}
