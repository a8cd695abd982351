package com.dalvetec

/** Where [ErrorReporter] records errors and messages. */
interface ErrorSink {
    fun logThrowable(throwable: Throwable)
    fun log(message: String)
}
