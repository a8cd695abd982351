package com.dalvetec

import android.content.Context
import android.content.SharedPreferences

/** The app's key-value store (its own SharedPreferences); a missing string is null. */
object KeyValueStore {
    private lateinit var prefs: SharedPreferences

    /** Opens the store once [AppContext] has the activity. */
    fun init() {
        prefs = AppContext.activity.getSharedPreferences("key_value_store", Context.MODE_PRIVATE)
    }

    fun getInstance() = this

    fun getString(key: String): String? = prefs.getString(key, null)

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getBool(key: String): Boolean = prefs.getBoolean(key, false)

    fun putBool(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun contains(key: String): Boolean = prefs.contains(key)
}
