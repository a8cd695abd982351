/*
 * Shares a text and link by one of two paths and reports the outcome to PendingResultRegistry
 * under the caller's requestCode. performRequest goes through FacebookShareHelper and posts its
 * boolean result. startForResult registers a registry callback to get a code, then defers the
 * activity launch into a block that ActivityResultHook keys by that code.
 */
package com.dalvetec

import android.app.Activity
import android.content.Intent
import com.safedk.android.utils.Logger

class PermissionFlow(
    val callback: AuthCodeSender
) {

    init {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
    }

    fun performRequest(link: String, shareText: String, requestCode: Int) {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
        ByteStrings.decode(byteArrayOf(), byteArrayOf(3))
        // A true result is posted as 1 and false as 0, without the completed flag that
        // startForResult passes.
        FacebookShareHelper().shareLink(shareText, link) { result ->
            PendingResultRegistry.postValue(requestCode, if (result) 1 else 0)
        }
    }

    fun startForResult(link: String, shareText: String, requestCode: Int) {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
        ByteStrings.decode(byteArrayOf(), byteArrayOf(3))
        // The callback ignores all three arguments and always posts 1 with completed = true, so
        // any delivery to this code counts as success.
        val code = PendingResultRegistry.getInstance().register { _, _: Any, _ ->
            ByteStrings.decode(byteArrayOf(), byteArrayOf())
            PendingResultRegistry.postValue(requestCode, 1, completed = true)
        }
        ActivityResultHook.register(code) {
            val intent = Intent(ByteStrings.decode(byteArrayOf(), byteArrayOf()))
            intent.type = ByteStrings.decode(byteArrayOf(), byteArrayOf(3))
            intent.putExtra(ByteStrings.decode(byteArrayOf(), byteArrayOf()), shareText)
            // expect links request code 6003 to the registry code before the activity is started
            // with that same request code.
            ActivityResultHook.expect(6003, code)
            startActivityForResultLogged(AppContext.activity, intent, 6003)
        }
    }
}

// Logs the call before handing it to the activity; a null intent is ignored.
private fun startActivityForResultLogged(activity: Activity, intent: Intent?, requestCode: Int) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
    if (intent == null) {
        return
    }
    activity.startActivityForResult(intent, requestCode)
}
