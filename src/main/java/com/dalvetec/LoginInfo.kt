package com.dalvetec

/** Which sign-in a request is about. */
enum class LoginInfo { Default }
