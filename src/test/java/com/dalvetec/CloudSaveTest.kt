package com.dalvetec

import com.l.SdkApi
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudSaveTest {
    @Test
    fun saveAndLoadGoThroughApiModule() {
        val activity = TestApp.start().get()
        val game = """{"coins":"5"}"""
        var finished: Int? = null
        LocalStorageBackup.glTransferSave({ finished = it })
        var saved: Pair<Int, String>? = null
        SdkApi.requestShareInfo(game) { code, msg, _ -> saved = code to msg }
        var loaded: Pair<Int, String?>? = null
        SdkApi.requestPaymentStatus { code, _, data -> loaded = code to data }
        TestApp.settle()
        // The engine database's field name is hidden (""): glTransferSave fails before the bus.
        assertEquals(0, finished)
        // The staging file's name is hidden (""): the copy targets the files folder itself and fails.
        assertEquals(0 to "UNKNOWN", saved)
        assertEquals(0 to null, loaded)

        // Past the hidden name the save keeps the staged text; the load answers it and asks to restore.
        val staged = File(activity.filesDir, "staged").apply { writeText(game) }
        val saveDone: (Int, Any?, Wrapper) -> Unit = { _, _, _ -> }
        SnapshotManager().saveSnapshot(staged.path, TestApp.bus.addListener<Any>(saveDone))
        SdkApi.requestPaymentStatus { code, _, data -> loaded = code to data }
        var asked = false
        LocalStorageBackup.glTransferLoad({ asked = true })
        TestApp.settle()
        assertEquals(1 to game, loaded)
        assertTrue(asked)
    }
}
