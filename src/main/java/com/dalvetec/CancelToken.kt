package com.dalvetec

import kotlinx.atomicfu.atomic

/** A reply owed on [ticket]; whoever sets [cancelled] first answers it. */
class CancelToken(val ticket: Int) {
    val cancelled = atomic(false)
}
