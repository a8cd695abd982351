/*
 * Backs up the Cocos2dx local storage table to a JSON object handed to
 * PlatformSdk.requestShareInfo, and writes such JSON back into that table. The load path evaluates
 * a script, then asks PlatformSdk for payment status. Only a status of 1 reaches the caller's
 * confirm callback, and a confirmed restore runs on the GL thread through restoreFromData. Both
 * paths share the storage database and the GL-thread method, each read by reflection once on first
 * use.
 */
package com.dalvetec

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.lang.reflect.Method
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.cocos2dx.lib.Cocos2dxLocalStorage
import org.json.JSONObject

object LocalStorageBackup {
    private val logger = DebugLog(this::class)

    // Looked up by reflection, takes a Runnable to run on the GL thread
    private val methodRunOnGLThread: Method by lazy {
        // Resolved on first access; if the lookup throws, the lazy initializer rethrows and is
        // retried on the next access.
        Class.forName(
            StringCodec.decode(byteArrayOf(), byteArrayOf())
        )
            .getDeclaredMethod(StringCodec.decode(byteArrayOf(), byteArrayOf(3)), Runnable::class.java)
    }

    // The database behind Cocos2dxLocalStorage, read from its static field
    private val mDatabase: SQLiteDatabase by lazy {
        val field =
            Cocos2dxLocalStorage::class.java.getDeclaredField(StringCodec.decode(byteArrayOf(), byteArrayOf(3)))
        field.isAccessible = true
        // The field is static, hence the null receiver; the cast throws if the field has not been
        // set yet.
        field.get(null) as SQLiteDatabase
    }

    @JvmStatic
    fun glTransferLoad(confirm: ((Boolean) -> Unit) -> Unit, restartApp: (() -> Unit)? = null) {
        Cocos2dxJavascriptJavaBridge.evalString(StringCodec.decode(byteArrayOf(), byteArrayOf(3)))

        PlatformSdk.requestPaymentStatus { ret, price, data ->
            logger.logInfo { StringCodec.decode(byteArrayOf(), byteArrayOf()) + ret }
            // Any status other than 1 ends the load after one script call on the GL thread, and
            // confirm is never invoked.
            if (ret != 1) {
                runOnGLThread {
                    Cocos2dxJavascriptJavaBridge.evalString(StringCodec.decode(byteArrayOf(), byteArrayOf()))
                }
                return@requestPaymentStatus
            }
            // The caller decides whether to restore and answers through the callback; everything
            // after that answer is queued on the GL thread.
            confirm() { shouldRestore ->
                logger.logInfo { StringCodec.decode(byteArrayOf(), byteArrayOf()) + shouldRestore }
                runOnGLThread {
                    if (!shouldRestore) {
                        Cocos2dxJavascriptJavaBridge.evalString(StringCodec.decode(byteArrayOf(), byteArrayOf()))
                        return@runOnGLThread
                    }
                    // A failed restore shows a toast built from BillingErrorCode.unknownError and
                    // leaves restartApp uncalled.
                    if (!restoreFromData(data)) {
                        logger.logInfo { StringCodec.decode(byteArrayOf(), byteArrayOf()) }
                        AppUtils.showToast(ErrorNameFormatter.format(BillingErrorCode.unknownError))
                        Cocos2dxJavascriptJavaBridge.evalString(StringCodec.decode(byteArrayOf(), byteArrayOf()))
                        return@runOnGLThread
                    }
                    logger.logInfo { StringCodec.decode(byteArrayOf(), byteArrayOf()) }
                    // Without a restartApp callback, a script is evaluated instead.
                    if (restartApp == null) {
                        Cocos2dxJavascriptJavaBridge.evalString(StringCodec.decode(byteArrayOf(), byteArrayOf()))
                    } else {
                        restartApp()
                    }
                }
            }
        }
    }

    @JvmStatic
    fun glTransferSave(finish: (status: Int) -> Unit, sync: Boolean = false) {
        val resultMap: JSONObject = JSONObject()

        var cursor: Cursor? = null
        try {
            cursor = mDatabase.rawQuery(StringCodec.decode(byteArrayOf(), byteArrayOf(3)), arrayOf())
            while (cursor.moveToNext()) {
                val k = cursor.getString(0)
                // Column 0 is the key and column 1 the value. A SQL NULL value becomes null, and
                // org.json's put with null removes the key, so such rows are left out of the JSON.
                val v = if (cursor.isNull(1)) null else cursor.getString(1)
                logger.logInfo { StringCodec.decode(byteArrayOf(), byteArrayOf()) + k + StringCodec.decode(byteArrayOf(), byteArrayOf(3)) + v }
                resultMap.put(k, v)
            }
        } catch (e: Throwable) {
            ErrorReporter.report(Exception(StringCodec.decode(byteArrayOf(), byteArrayOf(3)), e))
            // A query failure reports the error and finishes with status 0; the finally block
            // still closes the cursor first.
            finish(0)
            return
        } finally {
            cursor?.close()
        }

        if (sync) {
            return
        }

        val str = resultMap.toString()
        logger.logInfo { StringCodec.decode(byteArrayOf(), byteArrayOf()) + str.length }
        PlatformSdk.requestShareInfo(str) { ret, data, debugObj ->
            logger.logInfo { StringCodec.decode(byteArrayOf(), byteArrayOf()) + ret }
            // The SDK's ret is passed through unchanged as the finish status.
            finish(ret)
        }
    }

    fun restoreFromData(data: String?): Boolean {
        // LinkedHashMap keeps the JSON key order, so rows are inserted in that order. optString
        // turns non-string values into their text form.
        val dataMap = LinkedHashMap<String, String>()
        try {
            val jsonObject = JSONObject(data)

            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = jsonObject.optString(key)
                dataMap.put(key, value)
            }
        } catch (e: Throwable) {
            ErrorReporter.report(Exception(StringCodec.decode(byteArrayOf(), byteArrayOf()), e))
            // A parse failure returns before the database is touched.
            return false
        }

        try {
            // If setTransactionSuccessful is not reached, endTransaction rolls back, so a failure
            // undoes the earlier statement and any inserts already made.
            mDatabase.beginTransaction()

            logger.logInfo { StringCodec.decode(byteArrayOf(), byteArrayOf()) }
            mDatabase.execSQL(StringCodec.decode(byteArrayOf(), byteArrayOf()))

            logger.logInfo { StringCodec.decode(byteArrayOf(), byteArrayOf()) }
            for (entry: MutableMap.MutableEntry<String, String> in dataMap.entries) {
                logger.logInfo { StringCodec.decode(byteArrayOf(), byteArrayOf()) + entry.key + StringCodec.decode(byteArrayOf(), byteArrayOf(3)) + entry.value }
                // Each entry is bound as two arguments, key then value.
                mDatabase.execSQL(
                    StringCodec.decode(byteArrayOf(), byteArrayOf(3)), arrayOf(entry.key, entry.value)
                )
            }

            mDatabase.setTransactionSuccessful()
            logger.logInfo { StringCodec.decode(byteArrayOf(), byteArrayOf()) }
        } catch (e1: Throwable) {
            ErrorReporter.report(Exception(StringCodec.decode(byteArrayOf(), byteArrayOf()), e1))
            return false
        } finally {
            mDatabase.endTransaction()
        }
        return true
    }

    fun runOnGLThread(runnable: () -> Unit) {
        // The lambda is wrapped in a Runnable and passed to the reflected method, with
        // AppContext.activity as the receiver.
        methodRunOnGLThread.invoke(AppContext.activity, Runnable {
            runnable()
        })
    }
}
