/*
 * Builds the EventLogger behind AppState.metrics on first access.
 */
package com.dalvetec

internal object MetricsFactory : () -> EventLogger {
    override fun invoke(): EventLogger = EventLogger()
}
