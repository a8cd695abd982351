package com.dalvetec

class ApiException2(
    val errorCode: BillingErrorCode,
    message: String = errorCode.name,
    cause: Throwable? = null
) : Exception(message, cause)
