package com.dalvetec

import java.io.File

/** Keeps the saved game (a snapshot) in the app's files; the results are posted on the caller's listener. */
class SnapshotManager {
    private val snapshot get() = File(AppContext.activity.filesDir, "snapshot")

    /** Saves the text of the file [path]: [listenerId] gets null, or the error. */
    fun saveSnapshot(path: String, listenerId: Int) {
        val error = try {
            snapshot.writeText(File(path).readText())
            null
        } catch (e: Throwable) {
            e
        }
        EventDispatcher2.postValue(listenerId, error)
    }

    /** Loads the saved text: [listenerId] gets it with null, or "" with the error. */
    fun loadSnapshot(listenerId: Int) {
        val result = try {
            Pair(snapshot.readText(), null)
        } catch (e: Throwable) {
            Pair("", e)
        }
        EventDispatcher2.postValue(listenerId, result)
    }
}
