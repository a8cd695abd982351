package com.dalvetec

/** The keys of the analytics events. [USER_ID], [SOURCE] and [EXPIRY] are second names of the first three. */
@Suppress("EnumEntryName")
enum class EventKey {
    CATEGORY, ACTION, DETAIL, ITEM, AMOUNT, CURRENCY, i;

    companion object {
        val USER_ID get() = CATEGORY
        val SOURCE get() = ACTION
        val EXPIRY get() = DETAIL
    }
}
