package com.dalvetec

import java.math.BigDecimal

object NumberFormatter {
    /** The amount given in millionths as a plain decimal ("990000" -> "0.99"). */
    fun format(micros: Long): String = BigDecimal.valueOf(micros, 6).stripTrailingZeros().toPlainString()
}
