/*
 * Carries a BillingErrorCode; the message defaults to the code's name.
 */
package com.dalvetec

class ResultException(
    val errorCode: BillingErrorCode,
    message: String = errorCode.name,
    cause: Throwable? = null
) : Exception(message, cause)
