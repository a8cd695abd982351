package com.dalvetec

internal class LazyAdProvider : AdProvider {
    private val configLazy = lazy {
        AppLovinAdapter.RewardedAdapter()
    }

    override fun getProviderName(): String = config.getFormat()

    override fun getAdUnitId(): String = config.getAdUnitId()

    override fun isRewardable(): Boolean {
        val tokenLoader = config.isSdkEnabled()
        return tokenLoader
    }

    override fun loadAd(adSlot: AdSlot) {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
        config.load(adSlot)
    }

    override fun showAd(adSlot: AdSlot) {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
        config.show(adSlot)
    }

    override fun isBanner(): Boolean = false

    val config: AppLovinAdapter.RewardedAdapter get() = configLazy.value

    companion object {
        val instanceLazy = lazy {
            val factories = mutableListOf<RetryQueue.Slot>()
            ConsentManager.instance.createJPolicy()?.let { factories.add(it) }

            if (factories.isEmpty()) {
                null
            } else {
                RetryQueue(
                    name = ByteStrings.decode(byteArrayOf(57), byteArrayOf(3)),
                    slots = factories
                )
            }
        }

        fun getInstance(): RetryQueue? = instanceLazy.value
    }
}
