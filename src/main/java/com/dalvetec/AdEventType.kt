/*
 * Lists the ad events a runner posts, each at its base code plus the entry's ordinal, with extra
 * names that resolve to the same entries.
 */
package com.dalvetec

/** The events of an ad, posted at a runner's base code plus the ordinal. */
enum class AdEventType {
    /**
     * Order fixes the codes: with a base of 1000, FAILED posts at 1002, so inserting or moving an
     * entry shifts every later code.
     */
    REQUEST, SUCCESS, FAILED, START, RESPONSE, ERROR, COMPLETE, FINISH, UNAVAILABLE, READY, FINISHED, FALLBACK;

    /**
     * These are getters, not entries, so they add no ordinals and leave the codes unchanged.
     */
    companion object {
        val ENQUEUE get() = REQUEST
        val LOADED get() = SUCCESS
        val LOAD_FAILED get() = FAILED
        val FAILURE get() = FAILED
        val DISPLAYED get() = RESPONSE
        val SHOWN get() = RESPONSE
        val ONE_RESPONSE get() = RESPONSE
        val DISPLAY_FAILED get() = ERROR
        val SHOW_FAILED get() = ERROR
        val FINISH_ERROR get() = ERROR
        val HIDDEN get() = COMPLETE
        val DISMISSED get() = COMPLETE
        val REWARDED get() = FINISH
        val USER_REWARDED get() = FINISH
    }
}
