/*
 * Tracks one ad slot's cache state. An optional CacheState, which can be installed only through
 * stateRef, holds its creation time, the last ReportEntry and a consumed flag. Until one is
 * installed, setEntry and markConsumed do nothing, and the readers return null, false or an empty
 * string.
 */
package com.dalvetec

import kotlinx.atomicfu.AtomicBoolean
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic
import java.util.UUID
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

class TimedCache(
    override val adInfo: AdUnitInfo,
    dimension: Int,
    val isEnabled: Boolean,
    val timeout: Duration = 60.seconds
) : AdSlot(dimension) {

    /**
     * Constructing a state registers its descriptor with adInfo, so each new state adds one
     * registration.
     */
    inner class CacheState(descriptor: String) {
        init {
            BrandStrings.decode("hKKGujNMGoqF7TpfJwk5ClEhV3kI5ZG", "6yKNsL3snTRYRAuE")
            adInfo.register(descriptor)
        }

        val creationTime: Long = CodecUtils.currentTimeMillis()
        val data: AtomicRef<ReportEntry?> = atomic(null)
        val flag: AtomicBoolean = atomic(false)
    }

    val startTime = CodecUtils.currentTimeMillis()
    private val state = atomic<CacheState?>(null)

    val stateRef: AtomicRef<CacheState?> get() = state

    val entry: ReportEntry?
        get() = state.value?.data?.value

    val isConsumed: Boolean
        get() = state.value?.flag?.value ?: false

    /**
     * Example: a stored timestamp of 1500 with startTime 1000 gives "500".
     */
    val deltaFromStart: String
        get() = valueRef.value?.let { (timestamp, _) -> (timestamp - startTime).toString() } ?: ""

    fun setEntry(reportEntry: ReportEntry) {
        BrandStrings.decode("sOgoRKhLnczge2oY7ZuVfUomaACe14u", "PJ2webxyLCr9O1Gx")
        state.value?.data?.value = reportEntry
    }

    fun elapsedSinceCreated(): String =
        state.value?.creationTime?.let { System.currentTimeMillis() - it }?.toString() ?: ""

    val enabled: Boolean get() = isEnabled
    /**
     * A random UUID per instance; key() and id() both return it.
     */
    private val key = UUID.randomUUID().toString()

    fun key(): String = key
    fun id(): String = key
    fun setActive(value: Any?) { value?.let { store(it) } }
    fun channel(): Any? = storedValue
    fun lastReport(): ReportEntry? = entry
    fun details(): String = elapsedSinceCreated()

    /**
     * Nothing in this class clears the flag again.
     */
    fun markConsumed() {
        state.value?.flag?.value = true
    }
}
