/*
 * Turns the Facebook share dialog's cancel, error and success results into one boolean callback,
 * logging each one. Only success yields true, and errors are also sent to ErrorReporter.
 */
package com.dalvetec

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer

internal class ShareCallback(private val onResult: (Boolean) -> Unit) : FacebookCallback<Sharer.Result> {
    override fun onCancel() {
        FacebookShareHelper.shareLogger.logDebug { CancelLogMessage() }
        onResult(false)
    }

    override fun onError(error: FacebookException) {
        FacebookShareHelper.shareLogger.logError { ErrorLogMessage() }
        ErrorReporter.report(error)
        onResult(false)
    }

    override fun onSuccess(ignored: Sharer.Result) {
        FacebookShareHelper.shareLogger.logDebug { SuccessLogMessage() }
        onResult(true)
    }
}
