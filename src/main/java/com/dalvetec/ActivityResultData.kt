/*
 * Bundles a request code, result code and optional Intent into one immutable value.
 */
package com.dalvetec

import android.content.Intent

data class ActivityResultData(
    val requestCode: Int,
    val resultCode: Int,
    val data: Intent?
)
