/*
 * Reads the device's default locale as a BCP 47 language tag, such as en-US.
 */
package com.dalvetec

import java.util.Locale

object LocaleInfo {
    val locale: String get() = Locale.getDefault().toLanguageTag()
}
