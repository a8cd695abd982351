package com.dalvetec

/** The keys of the analytics events. The letter names and the readable names are the same keys. */
@Suppress("EnumEntryName")
enum class EventKey {
    CATEGORY, ACTION, DETAIL, ITEM, AMOUNT, CURRENCY, i;

    companion object {
        val a get() = CATEGORY
        val c get() = ACTION
        val f get() = ITEM
        val j get() = AMOUNT
        val k get() = CURRENCY
        val USER_ID get() = CATEGORY
        val SOURCE get() = ACTION
        val EXPIRY get() = DETAIL
    }
}
