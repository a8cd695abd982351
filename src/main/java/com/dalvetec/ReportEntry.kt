/*
 * Holds one reported value for a source and tag, with an optional amount and precision and a
 * currency that falls back to a default. The companion's invoke overloads accept either argument
 * order, and both send a null currency to that default.
 */
package com.dalvetec

class ReportEntry(
    val source: String,
    val tag: String,
    val value: Double? = null,
    val precision: String? = null,
    val currency: String = BrandStrings.decode("t5BdaMROikmyeY8R", "dDGFYtrKba22kZPq")
) {
    init {
        BrandStrings.decode("zSzml4eqUDgGcmVEIzH86WAKm3Gi56W", "n8qzvsQEmF7OM6yu")
        BrandStrings.decode("sz94GidxEiX35U361sVD3oxaQw214", "Vf3qgMpCyypTg9NejDWEjysqeB7x0Uv4")
        BrandStrings.decode("rejLxWJxhwxKISyJ", "gjaPO61MvFbZpRCG")
    }

    /**
     * Returns [source], or a prefixed [tag] when [source] equals a sentinel value.
     */
    fun resolveSource(): String =
        if (source == BrandStrings.decode("gMbl3MbkITJO1EiR", "OPGUhNPpm5c7qsFH")) BrandStrings.decode("YVHw9IT3gmLQnnW4", "hFzBIu0aQRoQB60k") + tag else source

    /**
     * Absent value or precision is concatenated as the text null.
     */
    override fun toString(): String =
        BrandStrings.decode("z1PDD7RJO7DdWCNk", "TFawSYJf6euKO1gx") +
            source +
            BrandStrings.decode("OlYNypu8wVI1alA5", "Y0Qsunu4fBh3mtzo") + tag +
            BrandStrings.decode("kaPsbIopxQS9UTyX", "aOzRMquUAwXzp9gS") + value +
            BrandStrings.decode("v53uVbJnnnOnPsXL", "psLwVHRIdP71AxTf") + precision +
            BrandStrings.decode("WayKvdIoaYooIbQS", "xRUwDVlUf80Dq8aW") + currency

    // The names the Google ad callbacks use for the same fields (the second lists precision first to keep the two apart).
    companion object {
        /**
         * A null currency calls the constructor without it, so the default is kept rather than
         * null being stored.
         */
        operator fun invoke(network: String, unitId: String, value: Double? = null, precision: String? = null, currency: String? = null) =
            if (currency == null) ReportEntry(network, unitId, value, precision) else ReportEntry(network, unitId, value, precision, currency)

        /**
         * Forwards by name to the first overload; for example invoke(adapterName = "a", adUnitId =
         * "b", precision = "p", value = 1.5) builds ReportEntry("a", "b", 1.5, "p") with the
         * default currency.
         */
        operator fun invoke(adapterName: String, adUnitId: String, precision: String? = null, value: Double? = null, currencyCode: String? = null) =
            invoke(network = adapterName, unitId = adUnitId, value = value, precision = precision, currency = currencyCode)
    }
}
