package com.dalvetec

/** The game's purchase repository: its product [settings]. */
class PurchaseRepository(val settings: SettingsStore) {
    /** Splits [skus] into subscriptions and in-app products. */
    fun remove(skus: List<String>): Pair<List<String>, List<String>> = skus.partition { settings.productTypeOf(it) == 0 }

    /** The purchases posted on PURCHASES_UPDATED, with the [ticket] they answer, if any. */
    data class PurchasesUpdate(val ticket: Int?, val list: List<PurchaseItem>)
}
