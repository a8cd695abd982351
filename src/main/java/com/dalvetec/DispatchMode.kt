package com.dalvetec

/** Which sign-in event [EventDispatcher] hands on: a user's first sign-in on this device, or a repeat one. */
enum class DispatchMode {
    FIRST_TIME, REPEAT
}
