/*
 * Fetches the device advertising ID, reporting any failure and returning null, and shows an update
 * prompt on the main thread, choosing between a notice dialog and an in-app update request by
 * forceClose and message.
 */
package com.dalvetec

import com.google.android.gms.ads.identifier.AdvertisingIdClient

object AdvertisingUtils {
    val label: String
        get() = StringDecoder.decode(byteArrayOf(), byteArrayOf())

    fun getAdvertisingId(): String? {
        return try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.activity)
            info.id
        } catch (e: Throwable) {
            ErrorReporter.report(e)
            null
        }
    }

    /**
     * A forced close always shows the dialog, falling back to a decoded text plus the package
     * name; an optional update with no message goes to AppUpdater instead.
     */
    fun showUpdatePrompt(forceClose: Boolean, message: String?) {
        Dispatchers.runOnMain {
            if (forceClose) {
                val resolvedMessage = if (message.isNullOrEmpty()) {
                    StringDecoder.decode(byteArrayOf(), byteArrayOf()) + AppContext.activity.packageName
                } else {
                    message
                }
                NoticeDialog("", forceClose, resolvedMessage, true).show()
            } else if (message.isNullOrEmpty()) {
                AppUpdater().requestUpdate(forceClose)
            } else {
                NoticeDialog("", forceClose, message, true).show()
            }
        }
    }
}
