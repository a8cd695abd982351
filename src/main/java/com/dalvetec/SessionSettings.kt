package com.dalvetec

/** The answer to a web sign-in ([com.l.SdkApi.loginWithTokenCallback]). */
class SessionSettings
