/*
 * Describes a signed sync job for a session, built from a request id, access token, channel and
 * timestamp. Its signature is fixed at construction and also serves as the token. onFinish and
 * tryStart share a marker keyed by a digest of the access token. A matching response sets that
 * marker, and later failed attempts can then report success without restarting.
 */
package com.dalvetec

class SessionRequest(
    val requestId: String,
    val accessToken: String,
    val channel: String,
    val timestamp: Long
) : AbstractSyncJob(true) {

    init {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
    }

    /**
     * This is computed once. The digest input joins hashSeed, requestId and timestamp with '^', so
     * seed s, id "a" and timestamp 5 give "s^a^5".
     */
    val signature: String =
        ByteStrings.decode(byteArrayOf(), byteArrayOf()) +
                HashUtil.digestString("${AppContainer.eventBus.hashSeed()}^$requestId^$timestamp")

    override fun onFinish() {
        // The key depends only on the access token, so every request sharing a token shares one
        // marker.
        val markerKey = ByteStrings.decode(byteArrayOf(), byteArrayOf(3)) + HashUtil.digestString(accessToken)
        // A null value or a null second element makes the comparison false, so the marker is left
        // unset.
        if (valuePair.value?.second?.endsWith(ByteStrings.decode(byteArrayOf(), byteArrayOf())) == true) {
            MarkerStore.getInstance().putBool(markerKey, true)
        }
    }

    override fun tryStart(tag: String): Boolean {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
        // When the job has failed and the marker already exists, this returns true without calling
        // super.tryStart.
        if (isFailed()) {
            val markerKey = ByteStrings.decode(byteArrayOf(), byteArrayOf(3)) + HashUtil.digestString(accessToken)
            if (MarkerStore.getInstance().contains(markerKey)) return true
        }
        return super.tryStart(tag)
    }

    /**
     * This is only non-null once the job is done and the timestamp is positive. A timestamp of 42
     * gives "42", while a timestamp of 0 gives null.
     */
    override val keyPrefix: String?
        get() = if (isDone()) (if (timestamp > 0) timestamp.toString() else null) else null

    override val endpoint: String?
        get() = AppContainer.eventBus.endpointOverride() ?: AppContainer.host.alias

    override val sessionName: String = requestId
    override val token: String = signature
    override val cacheKey: String? = null

    override fun buildParams(store: SettingsStore): Map<String, Any?> {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
        // The signature is sent again inside the ParamValue, comma-joined between the paramPrefix
        // and the tracker id.
        return mutableMapOf(
            ByteStrings.decode(byteArrayOf(), byteArrayOf(3)) to accessToken,
            ByteStrings.decode(byteArrayOf(), byteArrayOf()) to channel,
            ByteStrings.decode(byteArrayOf(), byteArrayOf()) to requestId,
            ByteStrings.decode(byteArrayOf(), byteArrayOf()) to ParamValue(
                "${AppContainer.eventBus.paramPrefix()},$signature," + AppContainer.tracker.id
            ),
            ByteStrings.decode(byteArrayOf(), byteArrayOf()) to AppContext.activity.packageName,
            ByteStrings.decode(byteArrayOf(), byteArrayOf()) to ByteStrings.decode(byteArrayOf(), byteArrayOf())
        )
    }
}
