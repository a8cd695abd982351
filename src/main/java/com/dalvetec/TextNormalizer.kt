package com.dalvetec

import java.text.Normalizer

/** Brings shared texts to one Unicode form (NFC). */
object TextNormalizer {
    val shared get() = this

    fun normalize(text: String): String = Normalizer.normalize(text, Normalizer.Form.NFC)
}
