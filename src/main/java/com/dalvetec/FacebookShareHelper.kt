/*
 * Shares a link through the Facebook Message dialog and reports the outcome through a boolean
 * callback. shareLink builds link content, adding a "#content" hashtag only when content is not
 * empty, and registers a ShareCallback with the shared callback manager so the dialog's result
 * reaches the caller. If the dialog cannot show this content, or any step throws, the error is
 * reported and callback(false) runs at once.
 */
package com.dalvetec

import android.net.Uri
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.MessageDialog

internal class FacebookShareHelper {
    fun shareLink(content: String, link: String, callback: (Boolean) -> Unit) {
        try {
            val shareContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .apply {
                    if (content.isNotEmpty()) {
                        setShareHashtag(ShareHashtag.Builder().setHashtag("#$content").build())
                    }
                }
                .build()
            val dialog = MessageDialog(AppContext.activity)
            // Registration happens before show so that the dialog's result is routed back to the
            // caller's callback.
            dialog.registerCallback(FacebookCallbacks.callbackManager, ShareCallback(callback))
            if (dialog.canShow(shareContent)) dialog.show(shareContent)
            else {
                ErrorReporter.report(Exception(ByteStrings.decode(byteArrayOf(), byteArrayOf())))
                callback(false)
            }
        } catch (e: Throwable) {
            ErrorReporter.report(e)
            callback(false)
        }
    }

    companion object {
        /**
         * Shared with ShareCallback for its cancel, error and success log lines.
         */
        internal val shareLogger = DebugLog(FacebookTokenSource::class)
    }
}
