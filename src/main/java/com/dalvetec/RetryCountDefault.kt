/*
 * Default retry-count provider for AppState, which returns zero.
 */
package com.dalvetec

internal object RetryCountDefault : () -> Int {
    override fun invoke(): Int = 0
}
