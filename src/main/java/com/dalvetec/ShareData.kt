/*
 * Holds a share title and summary, normalizing only the summary through TextNormalizer.shared;
 * parse builds one from JSON.
 */
package com.dalvetec

class ShareData(val title: String?, summary: String?) {
    val summary: String? = summary?.let { TextNormalizer.shared.normalize(it) }

    companion object Parser {
        @JvmStatic
        fun parse(json: String?): ShareData? {
            ByteStrings.decode(byteArrayOf(118), byteArrayOf(3))
            // A null from parseJson returns null before any field is read.
            val obj = parseJson(json) ?: return null
            val titleKey = ByteStrings.decode(byteArrayOf(), byteArrayOf(3))
            val summaryKey = ByteStrings.decode(byteArrayOf(), byteArrayOf())
            return ShareData(obj.getString(titleKey), obj.getString(summaryKey))
        }
    }
}
