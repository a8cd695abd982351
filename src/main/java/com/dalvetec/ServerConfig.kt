package com.dalvetec

import java.util.Properties

/** The app's settings (SDK keys, ad unit ids, sign-in modes); "" is "not set". */
class ServerConfig(private val settings: Properties) {
    private fun setting(key: String): String = settings.getProperty(key, "")

    /** The app's own facts as the SDK reports them ([SdkContext.config]), with the app's [packageName]. */
    fun appConfig(packageName: String) =
        AppConfig(setting("app.id"), setting("app.key"), setting("app.platform"), setting("sdk.version"), packageName)

    /** The AppsFlyer dev key. */
    val appsFlyerDevKey get() = setting("appsflyer.devKey")
    /** AppLovin MAX rewarded, interstitial and banner unit ids. */
    val maxRewardedUnitId get() = setting("max.rewarded")
    val maxInterstitialUnitId get() = setting("max.interstitial")
    val maxBannerUnitId get() = setting("max.banner")
    /** AdMob rewarded and interstitial unit ids; an empty one leaves its slot out. */
    val rewardedAdUnitId get() = setting("admob.rewarded")
    val interstitialAdUnitId get() = setting("admob.interstitial")
    /** Consent is gathered before the ad queues fill. */
    val gatherConsent get() = setting("consent.gather").toBoolean()
    val hasAppLicense get() = setting("facebook.license").toBoolean()
    val alias get() = setting("server.alias")
    fun id(): String? = alias

    /** The sign-in modes the game offers, first one first; none is anonymous. */
    fun supportedModes(): List<String> = setting("login.modes").split(',').filter { it.isNotBlank() }

    fun validate() = check(!settings.isEmpty) { "server.properties is missing" }
}
