/*
 * Robolectric tests for Common's helpers: money formatting into units, MD5 and byte-to-hex output,
 * and reading a channel value from the manifest's application meta-data.
 */
package org.cocos2dx.javascript.common

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonTest {
    @Test
    fun formatMoneyTruncatesIntoItsUnit() {
        assertEquals("999", Common.formatMoney(999.0))
        // 1999 gives "1K", not "2K", so values are truncated rather than rounded; -5000 below gets
        // no unit.
        assertEquals("1K", Common.formatMoney(1999.0))
        assertEquals("1M", Common.formatMoney(1_234_567.0))
        assertEquals("2B", Common.formatMoney(2_500_000_000.0))
        assertEquals("-5000", Common.formatMoney(-5000.0))
    }

    @Test
    fun md5IsLowerCaseHexOfUtf8() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Common.getMd5("abc"))
        // Each byte becomes two lower-case digits, and -1 is read as unsigned 255, giving "ff".
        assertEquals("000aff", Common.byte2hex(byteArrayOf(0, 10, -1)))
    }

    @Test
    fun channelIsTheManifestMetaDataOrEmpty() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("", Common.getChannelXml(context, "channel"))
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("channel", "store-a") }
        assertEquals("store-a", Common.getChannelXml(context, "channel"))
    }
}
