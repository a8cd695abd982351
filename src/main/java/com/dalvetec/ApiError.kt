package com.dalvetec

/** A failed call: the status [code] (-1 when there is none), a message and what failed. */
class ApiError(val code: Int, message: String, val type: ErrorType) : Exception(message)

typealias TaggedMessage = ApiError
