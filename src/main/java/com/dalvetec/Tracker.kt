package com.dalvetec

/** The ids the analytics know this install by: [key] (the device id) and the ones the SDKs report. */
class Tracker(val key: String) {
    /** Firebase app instance id, AppsFlyer id and advertising id. */
    @JvmField var host: String? = null
    @JvmField var token: String? = null
    @JvmField var title: String? = null

    val id get() = key

    fun key() = key

    fun setHost(value: String?) {
        host = value
    }

    fun setToken(value: String?) {
        token = value
    }

    fun setTitle(value: String?) {
        title = value
    }
}
