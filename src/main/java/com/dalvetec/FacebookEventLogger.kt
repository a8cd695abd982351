/*
 * Sends purchase, item, first sign-in and repeat sign-in events to the Facebook App Events logger
 * by copying chosen EventKey values into a Bundle. initLogger builds the logger from
 * AppContext.activity and keeps it in a volatile field. Until that succeeds, every event is
 * skipped by the null-safe call. Each method catches any Throwable and hands it to ErrorReporter,
 * so bad parameters never reach the caller.
 */
package com.dalvetec

import android.os.Bundle
import com.facebook.appevents.AppEventsLogger

public class FacebookEventLogger public constructor() : PhaseListener {
    /**
     * Volatile so a logger set by initLogger on one thread is seen by event calls on another.
     */
    @Volatile
    private var logger: AppEventsLogger? = null

    public override fun onPurchase(params: Map<EventKey, Any?>) {
        try {
            val bundle = Bundle()

            // A missing key gives the text "null" here rather than an error.
            bundle.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf(3)), params[EventKey.ITEM].toString())

            // The amount must be a boxed Double: a missing value or an Int throws here, and the
            // catch reports it and skips the event.
            bundle.putDouble(StringDecoder.decode(byteArrayOf(), byteArrayOf()), params[EventKey.AMOUNT] as Double)

            bundle.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), params[EventKey.CURRENCY].toString())

            logger?.logEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), bundle)
        }

        catch (e: Throwable) {
            ErrorReporter.report(e)
        }
    }

    public override fun onItemEvent(params: Map<EventKey, Any?>) {
        try {
            val bundle = Bundle()

            bundle.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf(3)), params[EventKey.ITEM].toString())

            logger?.logEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), bundle)
        }

        catch (e: Throwable) {
            ErrorReporter.report(e)
        }
    }

    public override fun onFirstSignIn(params: Map<EventKey, Any?>) {
        try {
            val bundle = Bundle()

            bundle.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf(3)), params[EventKey.CATEGORY].toString())

            bundle.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), params[EventKey.ACTION].toString())

            logger?.logEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), bundle)
        }

        catch (e: Throwable) {
            ErrorReporter.report(e)
        }
    }

    public override fun onRepeatSignIn(params: Map<EventKey, Any?>) {
        try {
            val bundle = Bundle()

            bundle.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf(3)), params[EventKey.CATEGORY].toString())

            bundle.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), params[EventKey.ACTION].toString())

            // DETAIL is the only field this adds over onFirstSignIn.
            bundle.putString(StringDecoder.decode(byteArrayOf(), byteArrayOf()), params[EventKey.DETAIL].toString())

            logger?.logEvent(StringDecoder.decode(byteArrayOf(), byteArrayOf()), bundle)
        }

        catch (e: Throwable) {
            ErrorReporter.report(e)
        }
    }

    public fun initLogger() {
        try {
            // Calling again replaces the logger; if creation throws, the previous value, possibly
            // null, stays.
            logger = AppEventsLogger.newLogger(AppContext.activity)
        }

        catch (e: Throwable) {
            ErrorReporter.report(e)
        }
    }

    /**
     * The shared instance is built when the companion initializes; the extension below gives
     * Kotlin callers the same getInstance() name Java sees.
     */
    public companion object {
        @JvmStatic
        public val instance: FacebookEventLogger = FacebookEventLogger()
    }
}

fun FacebookEventLogger.Companion.getInstance() = instance
