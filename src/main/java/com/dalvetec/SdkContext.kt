package com.dalvetec

/** What the SDK runs with: the app's [config] (handed in by the start) and the [reporter] that events go to. */
object SdkContext {
    var config = AppConfig()

    val reporter get() = AppContainer.metrics
}
