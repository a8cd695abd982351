/*
 * Holds process-wide state: the current Activity, a tag string and a lazily cached debug flag.
 * initialize sets the Activity, initializes KeyValueStore and BundleStore, then loads the saved
 * tag, so it must run before anything reads that tag.
 */
package com.dalvetec

import android.app.Activity
import kotlinx.atomicfu.atomic

object AppContext {

    @Volatile
    var currentActivity: Activity? = null

    /**
     * Throws NullPointerException when no Activity is set; activityOrNull returns null instead.
     */
    val activity: Activity get() = currentActivity!!

    @JvmName("activityOrNull")
    fun getActivity(): Activity? = currentActivity

    @Volatile
    var currentTag: String? = null

    val debugEnabled = atomic<Boolean?>(null)

    fun isEnabledForTag(): Boolean {
        // The first computed result is cached, so a later setTag does not change it; with no tag
        // it returns false without caching, so a later call still computes the flag.
        debugEnabled.value?.let { return it }
        val tag = currentTag ?: return false

        debugEnabled.value = AppConstants.debugTags.contains(tag)
        return debugEnabled.value == true
    }

    fun initialize(reporter: ErrorReporter, activity: Activity) {
        currentActivity = activity
        KeyValueStore.init()
        BundleStore.init()
        // Runs after KeyValueStore.init so getInstance is ready; a missing stored tag becomes an
        // empty string rather than null.
        currentTag = KeyValueStore.getInstance().getString(Keys.tagKey()) ?: ""
    }

    fun setTag(reporter: ErrorReporter, tag: String) {
        currentTag = tag
    }

    fun getTag(reporter: ErrorReporter): String? {
        return currentTag
    }
}
