/*
 * Implements AdProvider by passing every call to a lazily created AppLovin interstitial adapter.
 * The companion builds one shared RetryQueue on first use from the interstitial specs that
 * AppLovinAdapter and ConsentManager supply, leaving out either one that is null.
 */
package com.dalvetec

/** The interstitial ads of [ActionListProvider]: AppLovin's interstitial adapter, and a queue of preloaded ones. */
internal class SettingsProvider : AdProvider {
    private val adapter by lazy { AppLovinAdapter.InterstitialAdapter() }

    override fun getProviderName(): String = adapter.getFormat()

    override fun getAdUnitId(): String = adapter.getAdUnitId()

    override fun isSdkEnabled(): Boolean = adapter.isSdkEnabled()

    override fun loadAd(adSlot: AdSlot) = adapter.load(adSlot)

    override fun showAd(adSlot: AdSlot) = adapter.show(adSlot)

    companion object {
        // Renames the getter to queue for Java callers.
        @get:JvmName("queue")
        val config by lazy {
            RetryQueue(
                StringDecoder.decode(byteArrayOf(), byteArrayOf()),
                listOfNotNull(AppLovinAdapter.createInterstitialSpec(), ConsentManager.createInterstitialSlot())
            )
        }

        fun getConfig(): RetryQueue? = config
    }
}
