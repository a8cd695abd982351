package com.dalvetec

import android.app.AlertDialog

/** A plain dialog with [message]; with [forceClose] it cannot be dismissed and its button closes the app. */
class NoticeDialog(
    private val title: String,
    private val forceClose: Boolean,
    private val message: String,
    private val cancelable: Boolean,
) {
    fun show() {
        val activity = AppContext.activity
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable && !forceClose)
            .setPositiveButton(android.R.string.ok) { _, _ -> if (forceClose) activity.finishAffinity() }
            .show()
    }
}
