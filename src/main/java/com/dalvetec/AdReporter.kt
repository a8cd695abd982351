/*
 * Turns ad revenue and click data into named events, adds the unit's id, format and network, and
 * passes them to the app metrics' recordEvent.
 */
package com.dalvetec

/** Hands the ad events, paid impressions and clicks to the app's event log. */
object AdReporter {
    fun report(event: String, info: AdUnitInfo, params: Map<String, Any?>) {
        // The unit keys are added last, so an entry in params named unit, format or network is
        // overwritten by them.
        AppContainer.metrics.recordEvent(
            event,
            params + mapOf("unit" to info.unitId, "format" to info.format, "network" to info.network)
        )
    }

    fun reportRevenue(info: AdUnitInfo, data: ReportEntry) = report(
        "revenue", info,
        mapOf("source" to data.resolveSource(), "value" to data.value, "precision" to data.precision, "currency" to data.currency)
    )

    fun reportEvent(info: AdUnitInfo, data: ReportEntry) = report("click", info, mapOf("source" to data.resolveSource()))

    /**
     * For a banner, the unit id comes from the host's banner setting, the format from the
     * session's owner name and the network from the data's source.
     */
    fun reportRevenue(session: BannerSession, data: ReportEntry) =
        reportRevenue(AdUnitInfo(AdConfig.host.maxBannerUnitId, session.getOwnerName(), data.source), data)
}
