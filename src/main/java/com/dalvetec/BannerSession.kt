package com.dalvetec

import kotlinx.atomicfu.atomic

/** A banner's session: its [source] record and, in [state], the banner view once loaded. */
class BannerSession(val source: RawRecord) {
    val state = atomic<Any?>(null)

    fun getOwnerName(): String = source.name
}
