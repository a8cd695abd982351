/*
 * Finds the app's resource ids by name in its own package; every method dereferences context with
 * !!, so passing null throws.
 */
package com.dalvetec

import android.content.Context

/** Looks the app's resources up by name. */
object ResourceHelper {
    val instance get() = this

    fun getLayoutId(context: Context?, name: String) = idOf(context, name, "layout")

    fun getViewId(context: Context?, name: String) = idOf(context, name, "id")

    /**
     * An unknown name gives id 0, which yields null instead of a string lookup.
     */
    fun getStringResource(context: Context?, name: String): String? =
        idOf(context, name, "string").takeIf { it != 0 }?.let { context!!.getString(it) }

    fun dpToPx(context: Context?, dp: Float): Int = (dp * context!!.resources.displayMetrics.density).toInt()

    private fun idOf(context: Context?, name: String, type: String) =
        context!!.resources.getIdentifier(name, type, context.packageName)
}
