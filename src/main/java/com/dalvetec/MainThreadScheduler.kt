/*
 * Implements Scheduler by forwarding each of its three calls unchanged to a MainHandler method;
 * instance is the single object created by Holder.
 */
package com.dalvetec

public class MainThreadScheduler public constructor() : Scheduler {
    public override fun runRepeatedly(ms: Long, proc: () -> Boolean) {
        MainHandler.postPollingToMain(ms, proc)
    }

    public override fun runDelayed(ms: Long, job: () -> Unit) {
        MainHandler.pollAndPostToMain(ms, job)
    }

    public override fun runNow(job: () -> Unit) {
        MainHandler.postToMain(job)
    }

    public companion object {
        @JvmStatic
        public val instance: MainThreadScheduler = Holder.DEFAULT
    }

    /**
     * Holder owns the default object that the companion's instance returns.
     */
    public object Holder {
        public val DEFAULT: MainThreadScheduler = MainThreadScheduler()
    }
}
