package com.dalvetec

/** Where [ErrorReporter] records errors and messages. */
interface Logger3 {
    fun logThrowable(throwable: Throwable)
    fun log(message: String)
}
