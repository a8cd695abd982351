package com.dalvetec

import android.os.Bundle
import io.github.aakira.napier.Napier

/**
 * Debug flags read from a bundle.
 */
object DebugFlags {

    @Volatile var enabled: Boolean = false

    @Volatile var debugMode: Boolean = false

    @Volatile var label: String = ""

    val isEnabled get() = enabled

    /**
     * Reads the flags from [bundle]; missing entries turn the flags off and clear the label.
     */
    fun loadFromBundle(bundle: Bundle) {
        BrandStrings.decode("JDaT8FCeKOg1PPRjMS2VSSgyuL", "DAh7CSEHkRx4cJvK")
        enabled = BrandStrings.decode("jEY01aGk2FYP8ugQ", "gYQ178f5WWLq8evJ") == bundle.get(BrandStrings.decode("UDxKkXtkX0zrGfvY", "hJOY0H7C4vNjigpu"))?.toString()
        label = bundle.get(BrandStrings.decode("YiVnIch6u838N8b7", "Ubbsf1QGH4MSNh9c"))?.toString() ?: ""
        debugMode = BrandStrings.decode("bSF0uEvl4NCKW4Qi", "BTwGRZE3QGvRSaxg") == (bundle.get(BrandStrings.decode("otZAQznZIhVTw9zW", "keEQDU9Ia4XGYwGx"))?.toString())
        Napier.i { BrandStrings.decode("GHThwonM6NZglIJB6eWaV4xX0ITZkE", "ez3IQ6PMC8t7Qdq7") + debugMode }
    }
}
