package com.dalvetec

import io.github.aakira.napier.Napier
import kotlinx.atomicfu.atomic

abstract class AbstractSyncJob(val useSuffix: Boolean) {

    /** 0=init, 1=pending, 2=done, 3=failed */
    val state = atomic(0)

    /** Holds the (key, value) pair set by [update] */
    val valuePair = atomic<Pair<String, String>?>(null)

    /** Name used when building storage keys */
    abstract val sessionName: String
    abstract val token: String
    abstract val endpoint: String?
    val tag: String get() = keyPrefix ?: ""
    abstract val keyPrefix: String?

    fun isPending() =
        state.value == 1
    fun isDone() =
        state.value == 2
    fun isFailed() =
        state.value == 3

    /** The product id. */
    fun key(): String = sessionName

    /** Returns the key from the value pair, or empty string */
    fun getName(): String {
        return valuePair.value?.first ?: ""
    }

    /** Returns the value from the value pair, or empty string */
    fun getValue(): String {
        return valuePair.value?.second ?: ""
    }

    fun update(encryptedKey: String, newState: Int, forceComplete: Boolean, plainValue: String) {
        // Append a suffix to non-empty values unless forceComplete is set
        val adjustedValue = if (plainValue.isNotEmpty() && !forceComplete) {
            "$plainValue${StringDecoder.decode(byteArrayOf(), byteArrayOf(3))}"
        } else {
            plainValue
        }

        state.value = newState
        valuePair.value = Pair(encryptedKey, adjustedValue)
    }

    fun complete(forceComplete: Boolean) {
        val pair = valuePair.value

        // Persist the value only when forced, not pending and non-empty
        val shouldCache = forceComplete && !isPending()
                && pair != null && pair.second.isNotEmpty()

        if (shouldCache) {
            val cacheKey = pair!!.first
            val storageKey = KeyEncoder.encode(cacheKey, sessionName)
            AppPrefs.getInstance().putString(storageKey, pair.second)
        }

        onComplete()
    }

    /** Called at the end of [complete]. */
    open fun onComplete() = onFinish()
    abstract fun onFinish()
    /** Returns the parameters for the given settings. */
    fun createParams(pre: SettingsStore): Map<String, Any?> = buildParams(pre)
    abstract fun buildParams(store: SettingsStore): Map<String, Any?>
    /** Returns the local cache key compared against the stored value. */
    abstract val cacheKey: String?

    override fun toString(): String {
        return "$sessionName,$token,$useSuffix"
    }

    open fun tryStart(tag: String): Boolean = shouldSync(tag)

    open fun setState(newState: Int): Boolean {
        state.value = newState
        return isDone()
    }

    /** Returns true when the stored value is greater than the local cache key. */
    open fun shouldSync(storageName: String): Boolean {
        Napier.i { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + sessionName }
        if (isPending()) {
            return false
        }

        val cacheKey = this.cacheKey
        if (cacheKey.isNullOrEmpty()) {
            return false
        }

        var fullCacheKey: String = cacheKey
        if (useSuffix) {
            fullCacheKey = "${fullCacheKey}${StringDecoder.decode(byteArrayOf(97, 53), byteArrayOf(3))}"
        }

        val combinedKey = KeyEncoder.encode(storageName, sessionName)
        val prefs = AppPrefs.getInstance()
        val cachedValue = prefs.getString(combinedKey)
        if (cachedValue != null && cachedValue > fullCacheKey) {
            Napier.i {
                "${StringDecoder.decode(byteArrayOf(), byteArrayOf())}$sessionName${StringDecoder.decode(byteArrayOf(), byteArrayOf(3))}$fullCacheKey"
            }
            return true
        }

        return false
    }
}
