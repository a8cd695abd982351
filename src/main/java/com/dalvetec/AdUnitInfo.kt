package com.dalvetec

/** An ad unit: its id, format and network, and the placement of the show it serves. */
class AdUnitInfo(val unitId: String, val format: String, val network: String) {
    /** The placement name of the current show. */
    var placement: String = ""

    fun register(descriptor: String) {
        placement = descriptor
    }

    fun getUnitName(): String = placement

    fun networkLabel(): String = placement
}
