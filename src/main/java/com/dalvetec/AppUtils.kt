package com.dalvetec

import android.widget.Toast

/** Small app-wide helpers. */
object AppUtils {
    /** The SDK's version, as in [SdkContext.config]. */
    fun getSdkVersion(): String = SdkContext.config.version

    fun getAppVersion(): String = DeviceInfo.getAppVersion()

    fun showToast(message: String) {
        Dispatchers.runOnMain { Toast.makeText(AppContext.activity, message, Toast.LENGTH_SHORT).show() }
    }

    /** Runs [block]; when it throws, reports it and answers [cb] with null so that its waiter still ends. */
    fun runSafely(cb: Int, block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            ErrorReporter.report(e)
            EventDispatcher2.postValue(cb, null, true)
        }
    }

    /** Posts the result of the activity started with [requestCode] on [listenerId]. */
    fun expectActivityResult(requestCode: Int, listenerId: Int) = ActivityResultHook.expect(requestCode, listenerId)
}
