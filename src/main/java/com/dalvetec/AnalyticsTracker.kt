/*
 * Sends app lifecycle events to the AppsFlyer SDK through one shared instance. The PhaseListener
 * overrides turn an EventKey map into an event name and a parameter map, then call logEvent with
 * AppContext.activity. initSdk sets up and starts the SDK, and registerListener passes conversion
 * results to PendingResultRegistry under an id from the caller. Event and parameter names are
 * built by ByteStrings.decode on each call, not kept in fields. Every method of the class catches
 * Throwable and passes it to ErrorReporter.report instead of letting it propagate.
 */
package com.dalvetec

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib

internal class AnalyticsTracker : PhaseListener {

  companion object {
    /**
     * Used only by the conversion listener's debug output in registerListener.
     */
    private val logger: DebugLog = DebugLog(AnalyticsTracker::class)
    /**
     * Singleton shared by all callers; getInstance at the end of the file returns it.
     */
    val instance: AnalyticsTracker = AnalyticsTracker()
  }

  /**
   * Absent CATEGORY or ACTION keys are not an error: the map lookup yields null, which is passed
   * on as the parameter value.
   */
  override fun onFirstSignIn(event: Map<EventKey, Any?>) {
    try {
      val af = AppsFlyerLib.getInstance()
      val eventNameLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf(3))
      val afRevenueLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
      val afContentLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
      val params: Map<String, Any?> = mapOf(
        afRevenueLoc to event[EventKey.CATEGORY],
        afContentLoc to event[EventKey.ACTION],
      )
      af.logEvent(AppContext.activity, eventNameLoc, params)
    } catch (t: Throwable) {
      ErrorReporter.report(t)
    }
  }

  override fun onPurchase(event: Map<EventKey, Any?>) {
    try {
      // If AMOUNT is missing or is not a Double, this cast throws and the catch below reports it,
      // so no purchase event is logged at all.
      val revenue = event[EventKey.AMOUNT] as Double
      val af = AppsFlyerLib.getInstance()
      val eventNameLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
      val afCurrencyLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
      val afRevenueLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
      val afRevenueValueLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
      val afQuantityLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
      val params: Map<String, Any?> = mapOf(
        afCurrencyLoc to event[EventKey.CURRENCY],
        afRevenueLoc to revenue,
        afRevenueValueLoc to event[EventKey.i],
        afQuantityLoc to event[EventKey.ITEM],
      )
      af.logEvent(AppContext.activity, eventNameLoc, params)
    } catch (t: Throwable) {
      ErrorReporter.report(t)
    }
  }

  /**
   * Uses the same decode arguments and parameter layout as onFirstSignIn.
   */
  override fun onRepeatSignIn(event: Map<EventKey, Any?>) {
    try {
      val af = AppsFlyerLib.getInstance()
      val eventNameLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf(3))
      val afRevenueLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
      val afContentLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
      val params: Map<String, Any?> = mapOf(
        afRevenueLoc to event[EventKey.CATEGORY],
        afContentLoc to event[EventKey.ACTION],
      )
      af.logEvent(AppContext.activity, eventNameLoc, params)
    } catch (t: Throwable) {
      ErrorReporter.report(t)
    }
  }

  /**
   * Single-parameter variant that carries only the ITEM value.
   */
  override fun onItemEvent(event: Map<EventKey, Any?>) {
    try {
      val af = AppsFlyerLib.getInstance()
      val eventNameLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf(3))
      val afRevenueLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
      val params: Map<String, Any?> = mapOf(afRevenueLoc to event[EventKey.ITEM])
      af.logEvent(AppContext.activity, eventNameLoc, params)
    } catch (t: Throwable) {
      ErrorReporter.report(t)
    }
  }

  fun initSdk() {
    try {
      val afSdk = AppsFlyerLib.getInstance()
      val labelVal = DebugFlags.label

      // Out-of-store and preinstall attribution are set only when a label exists, and before init
      // and start run.
      if (labelVal.isNotEmpty()) {
        val outOfStoreLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
        afSdk.setOutOfStore(outOfStoreLoc)
        afSdk.setPreinstallAttribution(
          ByteStrings.decode(byteArrayOf(), byteArrayOf(3)),
          DebugFlags.label,
          ByteStrings.decode(byteArrayOf(), byteArrayOf()),
        )
      }

      // No conversion listener is passed here; registerListener attaches one separately.
      afSdk.init(
        AppContainer.host.appsFlyerDevKey,
        null,
        AppContext.activity,
      )
      afSdk.start(AppContext.activity)
    } catch (t: Throwable) {
      ErrorReporter.report(t)
    }
  }

  /**
   * callId is the key under which a conversion result, or null on failure, is posted to
   * PendingResultRegistry.
   */
  fun registerListener(callId: Int) {
    try {
      val afSdk = AppsFlyerLib.getInstance()
      val callback = object : AppsFlyerConversionListener {
        // Open-attribution callbacks only log; they post nothing for callId.
        override fun onAppOpenAttribution(dataMap: MutableMap<String, String>?) {
          val tagLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
          logger.logDebug(null, tagLoc) {
            val descLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
            "$descLoc${dataMap.toString()}"
          }
        }

        override fun onAttributionFailure(errorMsg: String?) {
          val tagLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
          logger.logDebug(null, tagLoc) {
            val descLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
            "$descLoc$errorMsg"
          }
        }

        override fun onConversionDataFail(errorMsg: String?) {
          val tagLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
          ErrorReporter.report(LogEvent(tagLoc, errorMsg ?: ""))
          // Posts null so that whoever waits on callId still gets a result when conversion data
          // fails.
          PendingResultRegistry.postValue(callId, null)
        }

        override fun onConversionDataSuccess(dataMap: MutableMap<String, Any>?) {
          val tagLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
          logger.logDebug(null, tagLoc) {
            val descLoc = ByteStrings.decode(byteArrayOf(), byteArrayOf())
            "$descLoc${dataMap.toString()}"
          }
          // toMap copies the SDK's mutable map into a read-only one; a null dataMap posts null.
          PendingResultRegistry.postValue(callId, dataMap?.toMap())
        }
      }
      afSdk.registerConversionListener(AppContext.activity, callback)
    } catch (t: Throwable) {
      ErrorReporter.report(t)
      // A failure while registering also resolves callId with null.
      PendingResultRegistry.postValue(callId, null)
    }
  }

  /**
   * Returns null if block completes, otherwise the Throwable it threw, after that Throwable has
   * been reported.
   */
  fun runSafely(block: (AppsFlyerLib) -> Unit): Throwable? {
    return try {
      block(AppsFlyerLib.getInstance())
      null
    } catch (t: Throwable) {
      ErrorReporter.report(t)
      t
    }
  }
}

internal fun AnalyticsTracker.Companion.getInstance() = instance
