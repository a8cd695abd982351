package com.dalvetec

/** A named record with a mode and an id; a banner's record also gives its position and colour. */
class RawRecord(
    val name: String,
    val mode: Mode,
    val id: Int? = null,
    val position: Placement? = null,
    val backgroundColor: Int? = null,
) {
    enum class Mode { DEFAULT }

    enum class Placement { TOP, BOTTOM }

    class Builder(private val name: String) {
        private var mode = Mode.DEFAULT
        var id: Int? = null

        fun mode(mode: Mode) = apply { this.mode = mode }

        fun build() = RawRecord(name, mode, id)
    }
}
