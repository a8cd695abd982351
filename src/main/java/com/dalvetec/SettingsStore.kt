package com.dalvetec

/** The products the game sells: each id's type (0 subscription, 1 in-app) and its stored pair of values. */
class SettingsStore(
    private val types: Map<String, Int>,
    private val pairs: Map<String, Pair<String?, String?>> = emptyMap(),
) {
    fun productTypeOf(sku: String): Int? = types[sku]

    fun loadPair(key: String): Pair<String?, String?>? = pairs[key]
}
