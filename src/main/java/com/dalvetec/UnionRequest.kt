package com.dalvetec

/** A call of the union-id API: [Bind] carries an id and the caller's callback, [Outcome] the answer it expects. */
sealed class UnionRequest {
    class Bind(val unionId: String, val callback: (Int, String, String?) -> Unit, val dualChannel: Boolean = false) :
        UnionRequest()

    class Outcome(val success: Boolean) : UnionRequest()
}
