package com.dalvetec

/** What made a call fail: the connection, or the answer the server gave. */
enum class ErrorType { NETWORK, RESPONSE }
