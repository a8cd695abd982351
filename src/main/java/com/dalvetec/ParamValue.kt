package com.dalvetec

/** A request parameter made of several values joined with commas. */
data class ParamValue(val value: String)
