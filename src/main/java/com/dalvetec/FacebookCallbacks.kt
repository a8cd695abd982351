/*
 * Makes one Facebook CallbackManager on first use and passes each activity result to it.
 */
package com.dalvetec

import com.facebook.CallbackManager

/** Hands activity results to Facebook's [callbackManager]. */
object FacebookCallbacks {
    val instance get() = this
    val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    fun callbackManager() = callbackManager

    fun record(data: ActivityResultData?) {
        // A null result returns before the manager is touched or created.
        data ?: return
        callbackManager.onActivityResult(data.requestCode, data.resultCode, data.data)
    }
}
