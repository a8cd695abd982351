/*
 * Lists the reply codes sent as ordinals on the bus; ErrorReporter's default formatter maps an
 * ordinal back to its entry's name.
 */
package com.dalvetec

/** The result codes that replies carry on the bus. */
@Suppress("EnumEntryName")
enum class ErrorCode {
    /**
     * Order sets each ordinal: SUCCESS is 0 and FAILED is 3, so reordering changes the code of
     * every later entry.
     */
    SUCCESS, OK, HANDLED, FAILED, FAILURE, UNKNOWN, UNAVAILABLE, INVALID_MODE, unsupported_auth_mode,
    ALREADY_LINKED, TIMEOUT, CANCELLED, REVIEW_RESULT, CLAIM_SUCCESS,
    ERROR, BILLING_UNAVAILABLE, SERVICE_UNAVAILABLE, USER_CANCELED, ITEM_UNAVAILABLE, ITEM_ALREADY_OWNED, DEVELOPER_ERROR;

    companion object {
        val unknownError get() = UNKNOWN
        val cancelled get() = CANCELLED
        val failed get() = FAILED
    }
}

typealias BillingErrorCode = ErrorCode
typealias Extensions = ErrorCode
