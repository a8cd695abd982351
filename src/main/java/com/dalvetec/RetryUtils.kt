package com.dalvetec

import kotlin.time.DurationUnit
import kotlin.time.toDuration

object RetryUtils {
    
    /**
     * Runs [block] once the RETRY state is pending, checking again every three
     * seconds up to [attempts] times and calling [onFailure] when they run out.
     */
    fun retryWithDelay(
        block: () -> Unit,
        onFailure: (() -> Unit)? = null,
        attempts: Int = 3
    ) {
        if (PendingResultRegistry.getEventBus().isPending(ActionType.RETRY.ordinal)) {
            block()
        } else {
            var currentAttempt = attempts
            
            Dispatchers.postPollingToMain(3.0.toDuration(DurationUnit.SECONDS)) {
                if (PendingResultRegistry.getEventBus().isPending(ActionType.RETRY.ordinal)) {
                    block()
                    false // Stop polling
                } else {
                    currentAttempt--
                    if (currentAttempt > 0) {
                        true // Poll again
                    } else {
                        // Failed after all attempts
                        onFailure?.invoke()
                        false // Stop polling
                    }
                }
            }
        }
    }
}
