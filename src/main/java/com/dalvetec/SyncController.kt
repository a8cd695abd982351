package com.dalvetec

/** What the host Activity hands the SDK. */
interface SyncController {
    /** Turns a reply code into the text the callbacks get. */
    val logFormatter: (Int) -> String
}
