package com.dalvetec

/** A request that carries no message, only the callback for its reply. */
class CallbackEvent<R>(code: Int, callback: (Int, String, R) -> Unit) :
    BusRequest<Any?, R>(code, null, callback)
