package com.dalvetec

/** Union ids are not supported: each call is answered at once that it did not succeed. */
object UnionIdService {
    private var sequence = 0

    /** How many union-id calls were answered. */
    fun currentSequence(): Int = sequence

    /** Answers that [request]'s id was not bound, handing the id back. */
    fun requestUnionId(request: UnionRequest.Bind) = answer(false, request.unionId, request.callback)

    fun attachUnionId(request: UnionRequest.Bind) = requestUnionId(request)

    fun switchUnionId(request: UnionRequest.Bind) = requestUnionId(request)

    /** Answers with the [request]'s outcome and no union id. */
    fun loadUnionId(request: UnionRequest.Outcome, callback: (Int, String, String?) -> Unit) =
        answer(request.success, null, callback)

    fun checkUnionId(request: UnionRequest.Outcome, callback: (Int, String, String?) -> Unit) = loadUnionId(request, callback)

    fun queryUnionId(request: UnionRequest.Outcome, callback: (Int, String, String?) -> Unit) = loadUnionId(request, callback)

    private fun answer(success: Boolean, unionId: String?, callback: (Int, String, String?) -> Unit) {
        sequence++
        val code = if (success) ErrorCode.SUCCESS else ErrorCode.UNAVAILABLE
        Dispatchers.runOnMain { callback(if (success) 1 else 0, ErrorReporter.format(code.ordinal), unionId) }
    }
}
