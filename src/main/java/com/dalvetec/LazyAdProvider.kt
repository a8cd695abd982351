/*
 * Forwards the AdProvider calls to an AppLovin rewarded adapter created on first use, and never
 * reports itself as a banner. The companion builds a RetryQueue on the first getInstance call from
 * the rewarded slot that ConsentManager offers. It yields null when ConsentManager offers none.
 */
package com.dalvetec

internal class LazyAdProvider : AdProvider {
    private val adapterLazy = lazy {
        AppLovinAdapter.RewardedAdapter()
    }

    override fun getProviderName(): String = adapter.getFormat()

    override fun getAdUnitId(): String = adapter.getAdUnitId()

    /**
     * Rewardability depends on whether the adapter's SDK is enabled.
     */
    override fun isRewardable(): Boolean {
        return adapter.isSdkEnabled()
    }

    override fun loadAd(adSlot: AdSlot) {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
        adapter.load(adSlot)
    }

    override fun showAd(adSlot: AdSlot) {
        ByteStrings.decode(byteArrayOf(), byteArrayOf())
        adapter.show(adSlot)
    }

    override fun isBanner(): Boolean = false

    val adapter: AppLovinAdapter.RewardedAdapter get() = adapterLazy.value

    companion object {
        val instanceLazy = lazy {
            val slots = mutableListOf<RetryQueue.Slot>()
            ConsentManager.instance.createRewardedSlot()?.let { slots.add(it) }

            // The list holds at most the single slot from ConsentManager, so it is empty exactly
            // when createRewardedSlot returned null.
            if (slots.isEmpty()) {
                null
            } else {
                RetryQueue(
                    name = ByteStrings.decode(byteArrayOf(57), byteArrayOf(3)),
                    slots = slots
                )
            }
        }

        fun getInstance(): RetryQueue? = instanceLazy.value
    }
}
