package com.dalvetec

/** A sign-in provider: hands its credential (or the error) to [onComplete]; [cancel] signs it out. */
interface AuthProvider<T> {
    fun onComplete(callback: (T?, Throwable?) -> Unit)
    fun cancel()
}

typealias CompletionSource<T> = AuthProvider<T>
