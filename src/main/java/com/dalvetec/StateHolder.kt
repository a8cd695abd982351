package com.dalvetec

/** What [CodecUtils] works out once: the app's signature ("" until known) and whether it is debuggable. */
object StateHolder {
    var status = ""
    var enabled: Boolean? = null
}
