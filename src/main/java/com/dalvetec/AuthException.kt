/*
 * Auth error with a code and detail; its message appends the cause's message when a cause is set.
 */
package com.dalvetec

open class AuthException (
    val code: String,
    val detail: String = "",
    cause: Throwable? = null)
: Exception(cause) {

  override val message get() =
      cause?.let {
          "[$code]${detail}${StringCipher.decode(byteArrayOf(), byteArrayOf())}${cause?.message}"
      } ?: "[$code]${detail}"
}
