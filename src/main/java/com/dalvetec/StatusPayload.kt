package com.dalvetec

/** The answer to [com.l.SdkApi.requestHasLoginStatusAsync]. */
class StatusPayload
