package com.dalvetec

/** An error that carries an [ErrorCode] ordinal. */
class CodedException(val code: Int, message: String = ErrorReporter.format(code)) : Exception(message)

typealias SyncException = CodedException
