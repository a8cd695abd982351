package com.dalvetec

/** The ids the analytics know this install by: [key] (the device id) and the ones the SDKs report. */
class Tracker(val key: String) {
    /** Firebase app instance id, AppsFlyer id and advertising id. */
    @JvmField var appInstanceId: String? = null
    @JvmField var appsFlyerId: String? = null
    @JvmField var advertisingId: String? = null

    val id get() = key

    fun key() = key

    fun setAppInstanceId(value: String?) {
        appInstanceId = value
    }

    fun setAppsFlyerId(value: String?) {
        appsFlyerId = value
    }

    fun setAdvertisingId(value: String?) {
        advertisingId = value
    }
}
