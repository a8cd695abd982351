package com.dalvetec

data class Wrapper(
    val inner: EventBus
)
