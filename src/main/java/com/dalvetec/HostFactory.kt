/*
 * Creates the ServerConfig behind AppState.host on first access.
 */
package com.dalvetec

internal object HostFactory : () -> ServerConfig {
    override fun invoke(): ServerConfig = ActivityResultHook.createServerConfig()
}
