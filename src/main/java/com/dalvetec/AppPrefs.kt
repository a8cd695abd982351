package com.dalvetec

import android.content.Context
import android.content.SharedPreferences

/** Values kept in the app's SharedPreferences named [name]; a missing string reads as "". */
class AppPrefs(name: String) {
    val prefs: SharedPreferences = AppContext.activity.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String): String = prefs.getString(key, null) ?: ""

    /** Writes at once, or in the background when [useAsync] is set. */
    fun putString(key: String, value: String, useAsync: Boolean = false) = save(prefs.edit().putString(key, value), useAsync)

    fun putString2(key: String, value: String) = putString(key, value)

    fun getBool(key: String): Boolean = prefs.getBoolean(key, false)

    fun putBool(key: String, value: Boolean, useAsync: Boolean = false) = save(prefs.edit().putBoolean(key, value), useAsync)

    private fun save(editor: SharedPreferences.Editor, useAsync: Boolean) {
        if (useAsync) editor.apply() else editor.commit()
    }

    companion object {
        private val default by lazy { AppPrefs(AppContext.activity.packageName) }

        fun getInstance() = default
    }
}
