/*
 * Holds four attribution fields parsed from one delimited string and classifies the source as a
 * number.
 */
package com.dalvetec

internal data class AttributionParams(
  val source: String,
  val medium: String,
  val campaign: String,
  val content: String,
) {

  val campaignName: String get() = campaign
  val contentName: String get() = content
  val mediumName: String get() = medium

  /**
   * 1 or 2 when source equals one of two decoded strings, otherwise 0.
   */
  val sourceType: Int
    get() = when (source) {
      ByteStrings.decode(byteArrayOf(), byteArrayOf()) -> 1
      ByteStrings.decode(byteArrayOf(), byteArrayOf(3)) -> 2
      else -> 0
    }

  val sourceName: String get() = source

  /**
   * Order is content, medium, campaign, source; for example ("s","m","c","t") prints "t,m,c,s".
   */
  override fun toString(): String = "$content,$medium,$campaign,$source"

  companion object {
    // Splits into at most four parts; anything other than exactly four yields null.
    fun parse(param: String): AttributionParams? {
      val idx1 = byteArrayOf(47)
      val key2 = byteArrayOf(3)
      // With limit 4, any extra separators stay inside the fourth part.
      val parts = param.split(ByteStrings.decode(idx1, key2), limit = 4).takeIf { it.size == 4 }
      return parts?.let { AttributionParams(it[0], it[1], it[2], it[3]) }
    }
  }
}
