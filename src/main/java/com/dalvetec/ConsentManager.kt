/*
 * Runs the User Messaging Platform consent flow and reports whether ads may load. It also starts
 * the ads SDK and builds ad slots. gatherConsent refreshes consent info and loadConsentForm loads
 * a form only when one is available. showConsentFormIfRequired shows that form only for REQUIRED
 * status, and each failure path reports the error and answers false. Every step reads
 * AppContext.currentActivity, so an activity must be set first.
 */
package com.dalvetec

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import io.github.aakira.napier.Napier

object ConsentManager {

    /**
     * Returns the object itself, the same as naming ConsentManager directly.
     */
    val instance: ConsentManager get() = this

    /**
     * Exposed as a plain field to Java callers; lastPathSegment returns it as its fallback.
     */
    @JvmField
    val tag = ByteStrings.decode(byteArrayOf(), byteArrayOf())

    /**
     * Wraps gatherConsent and passes on only the ads flag, recording a metrics event first when
     * consent came from a form the user just dismissed.
     */
    fun requestConsent(callback: (Boolean) -> Unit) {
        gatherConsent { canLoadAds, isNewlyObtained ->
            if (isNewlyObtained) {
                // isNewlyObtained is true only from onFormDismissed with no error, so this event
                // marks one completed form showing.
                AppContainer.metrics.recordEvent(
                    ByteStrings.decode(byteArrayOf(), byteArrayOf()) ,
                    mapOf(
                        ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3)) to (
                            if (isNewlyObtained) ByteStrings.codec.decode(byteArrayOf(52), byteArrayOf(3)) else ByteStrings.codec.decode(byteArrayOf(51), byteArrayOf(3))
                        )
                    )
                )
            }
            callback(canLoadAds)
        }
    }

    /**
     * The result arrives asynchronously through callback, never as a return value; the request
     * parameters use builder defaults only.
     */
    fun gatherConsent(callback: (canLoadAds: Boolean, isNewlyObtained: Boolean) -> Unit) {
        val params = ConsentRequestParameters.Builder().build()
        val consentInfo = UserMessagingPlatform.getConsentInformation(AppContext.currentActivity)

        consentInfo.requestConsentInfoUpdate(
            AppContext.currentActivity,
            params,
            // Success callback
            {
                // The refreshed consentInfo is handed on so the form decision uses its current
                // status.
                loadConsentForm(consentInfo, callback)
            },
            // Error callback
            {
                reportConsentError(callback, it)
            }
        )
    }

    private fun loadConsentForm(
        consentInfo: ConsentInformation,
        callback: (canLoadAds: Boolean, isNewlyObtained: Boolean) -> Unit
    ) {
        if (consentInfo.isConsentFormAvailable) {
            UserMessagingPlatform.loadConsentForm(
                AppContext.currentActivity,
                { consentForm ->
                    showConsentFormIfRequired(consentInfo, callback, consentForm)
                },
                // Failure callback
                { error ->
                    onFormLoadFailed(callback, error)
                }
            )
        } else {
            // With no form available, the status decides directly: OBTAINED or NOT_REQUIRED allows
            // ads, other values do not, and isNewlyObtained is false.
            val status = consentInfo.consentStatus
            callback(status == ConsentInformation.ConsentStatus.OBTAINED || status == ConsentInformation.ConsentStatus.NOT_REQUIRED, false)
        }
    }

    private fun showConsentFormIfRequired(
        consentInfo: ConsentInformation,
        callback: (canLoadAds: Boolean, isNewlyObtained: Boolean) -> Unit,
        consentForm: ConsentForm
    ) {
        Napier.d { ByteStrings.decode(byteArrayOf(), byteArrayOf()) + consentInfo.consentStatus }
        // A form is shown only for REQUIRED; OBTAINED and NOT_REQUIRED allow ads without it, and
        // UNKNOWN blocks them.
        when (consentInfo.consentStatus) {
            ConsentInformation.ConsentStatus.OBTAINED,
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> {
                callback(
                    true,
                    false
                )
            }
            ConsentInformation.ConsentStatus.REQUIRED -> {
                // The listener receives a null error on a normal close, and onFormDismissed then
                // makes the decision.
                consentForm.show(AppContext.currentActivity) { error ->
                    onFormDismissed(callback, consentInfo, error)
                }
            }

            ConsentInformation.ConsentStatus.UNKNOWN -> {
                callback(false, false)
            }
        }
    }

    // Form dismissed callback handling
    private fun onFormDismissed(
        callback: (canLoadAds: Boolean, isNewlyObtained: Boolean) -> Unit,
        consentInfo: ConsentInformation,
        error: FormError?
    ) {
        // A display error is reported as an Exception carrying the form error message, and ads are
        // blocked.
        if (error != null) {
            ErrorReporter.report(Exception(ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3)) + error.message))
            callback(false, false)
            return
        }

        Napier.d { ByteStrings.decode(byteArrayOf(), byteArrayOf()) + consentInfo.consentStatus }
        // After dismissal only OBTAINED allows ads, so unlike the no-form path, NOT_REQUIRED
        // yields false here.
        val canLoadAds = consentInfo.consentStatus == ConsentInformation.ConsentStatus.OBTAINED
        callback(canLoadAds, true)
    }

    // Form load failed callback
    private fun onFormLoadFailed(
        callback: (canLoadAds: Boolean, isNewlyObtained: Boolean) -> Unit,
        error: FormError
    ) {
        ErrorReporter.report(Exception(ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3)) + error.message))
        callback(false, false)
    }

    // Consent update error callback
    private fun reportConsentError(
        callback: (canLoadAds: Boolean, isNewlyObtained: Boolean) -> Unit,
        error: FormError
    ) {
        ErrorReporter.report(Exception(ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3)) + error.message))
        callback(false, false)
    }

    /**
     * Completion handler for MobileAds.initialize; it ignores the status.
     */
    private fun onAdsInitialized(initializationStatus: InitializationStatus) {
        // Nothing to do once the SDK reports its status
    }

    /**
     * Returns null when the configured interstitial ad unit id is empty, so callers must handle a
     * missing slot; otherwise the second argument is 30 * 60 * 1000 = 1,800,000.
     */
    fun createInterstitialSlot(): RetryQueue.Slot? {
        val adUnitId = AppContainer.hostConfig.interstitialAdUnitId
        
        return if(adUnitId.isNotEmpty())
            RetryQueue.Slot(
                InterstitialAdNetwork(),
                30 * 60 * 1000
            )
        else null
    }

    /**
     * Follows the same rule as createInterstitialSlot, keyed on the rewarded ad unit id.
     */
    fun createRewardedSlot(): RetryQueue.Slot? {
        val adUnitId = AppContainer.hostConfig.rewardedAdUnitId
        
        return if(adUnitId.isNotEmpty())
            RetryQueue.Slot(
                RewardedAdProvider(),
                30 * 60 * 1000
            )
        else null
    }

    /**
     * Starts the SDK against the current activity without checking consent itself.
     */
    fun initializeAds() {
        MobileAds.initialize(AppContext.currentActivity) { status ->
            onAdsInitialized(status)
        }
    }

    /**
     * Returns the text after the last '/' and falls back to tag for null or empty input. split
     * always yields at least one element, so otherwise the fallback happens only when that segment
     * equals the decoded comparison string.
     */
    fun lastPathSegment(s: String?) =
        if (s.isNullOrEmpty()) tag
        else s.split('/').lastOrNull()?.takeIf { it != ByteStrings.decode(byteArrayOf(), byteArrayOf()) } ?: tag

}
