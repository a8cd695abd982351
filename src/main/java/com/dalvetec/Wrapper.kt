/*
 * Wraps an EventBus; ActivityResult and PermissionToken are aliases of this same type.
 */
package com.dalvetec

data class Wrapper(
    val inner: EventBus
)

typealias ActivityResult = Wrapper
typealias PermissionToken = Wrapper
