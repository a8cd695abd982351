/*
 * Singleton Scheduler, built once through the nested Holder object, that hands every delayed,
 * immediate and repeating block straight to NativeHandler without running anything itself.
 */
package com.dalvetec

class MainDispatcher private constructor() : Scheduler {
    companion object {
        val instance: MainDispatcher = Holder.instance
    }

    object Holder {
        val instance = MainDispatcher()
    }

    override fun runDelayed(delay: Long, block: () -> Unit) {
        NativeHandler.scheduleOnBackground(delay, block)
    }

    override fun runNow(block: () -> Unit) {
        NativeHandler.postToBackground(block)
    }

    override fun runRepeatedly(interval: Long, block: () -> Boolean) {
        NativeHandler.schedulePolling(interval, block)
    }
}
