/*
 * Sets up the app's SDKs and services around the first activity. onActivityCreated hands the
 * activity to AppContext, registers LifecycleCallbacks on PendingResultRegistry's event bus and
 * runs a startup sequence that sets up crash reporting and analytics, then queues the
 * advertising-ID sync and session start. initSdks separately starts attribution, referrer, push
 * token, installation token and, when enabled, consent. Remote config and review results go back
 * through PendingResultRegistry, keyed by ActionType ordinals or a caller-supplied listener id.
 */
package com.dalvetec

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.InstallationTokenResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.ironsource.mediationsdk.IronSource
import io.github.aakira.napier.Napier

/**
 * host is only read for its logFormatter, which startupSequence hands to ErrorReporter.
 */
class AppBootstrap(val host: SyncController) {

    /**
     * When isFeatureEnabled is false, block runs at once, before the startup check; when true, it
     * waits for the result delivered through ActivityResultHook.
     */
    fun runWhenReady(block: () -> Unit) {
        if (isFeatureEnabled()) {
            // Runs the block once the check reports success; a failed check ends the process.
            ActivityResultHook.attach(
                PendingResultRegistry.eventBus.post { _, success: Boolean, _ ->
                    if (success) {
                        block()
                    } else {
                        // Exiting here means block never runs after a failed check.
                        System.exit(1)
                    }
                }
            )
        } else {
            block()
        }
        // Called on both paths, and only after the listener above has been attached.
        StartupHelper.runStartupCheck()
    }

    fun onResume(activity: Any?) {
        // Runs on every resume; IronSource is only told when the argument is an Activity, so null
        // or other objects skip it.
        AppUpdater().checkForUpdate()
        (activity as? Activity)?.let {
            IronSource.onResume(it)
        }
    }

    fun initSdks(user: UserSettings) {
        AnalyticsTracker.getInstance().initSdk()
        FacebookEventLogger.getInstance().initLogger()

        // These objects are passed as callbacks that receive the SDK instance, not called directly
        // here.
        AnalyticsTracker.getInstance().runSafely(AppsFlyerInit)
        AnalyticsSink.getInstance().safeCall(AnalyticsInit)

        ReferrerInstaller().scheduleConnect()

        PushTokenManager.getInstance().fetchToken()
        fetchInstallationToken()

        AppLaunchTracker.trackSession()

        // Works with SessionStarter: with gatherConsent set, queue draining waits for the consent
        // callback (AdServicesRefresh); without it, SessionStarter drains them itself.
        if (AppContainer.host.gatherConsent) {
            ConsentManager.requestConsent(AdServicesRefresh)
        }
    }

    private object AppsFlyerInit : (AppsFlyerLib) -> Unit {
        override fun invoke(af: AppsFlyerLib) {
            // The AppsFlyer UID is read with the current activity as context and kept on the
            // shared tracker.
            val token = af.getAppsFlyerUID(AppContext.activity)
            AppContainer.tracker.setAppsFlyerId(token)
        }
    }

    private object AnalyticsInit : (FirebaseAnalytics) -> Unit {
        override fun invoke(fb: FirebaseAnalytics) {
            val appInstanceId = fb.appInstanceId
            // result is read inside the success listener, where the task has completed; on failure
            // nothing is stored and APP_INSTANCE_ID is never posted.
            appInstanceId.addOnSuccessListener {
                AppContainer.tracker.setAppInstanceId(appInstanceId.result)
                PendingResultRegistry.postValue(ActionType.APP_INSTANCE_ID.ordinal, completed = true)
            }
        }
    }

    private object AnalyticsUserSync : (FirebaseAnalytics) -> Unit {
        override fun invoke(fb: FirebaseAnalytics) {
            // Uses the same tracker key that startupSequence sets as the Crashlytics user id.
            fb.setUserId(AppContainer.tracker.key)
        }
    }

    private object UserIdSync : () -> Unit {
        override fun invoke() {
            val id = AdvertisingUtils.getAdvertisingId()
            // A null advertising id leaves the tracker, the error tag and the stored preference
            // unchanged.
            id?.let {
                AppContainer.tracker.setAdvertisingId(it)
                AppContext.setTag(ErrorReporter, it)
                AppPrefs.getInstance().putString2(markKey(Keys), it)
            }
        }
    }

    private object SessionStarter : () -> Unit {
        override fun invoke() {
            AppLovinAdapter.initialize()
            // Ads are initialized before any queue is drained.
            ConsentManager.initializeAds()
            if (!AppContainer.host.gatherConsent) {
                LazyAdProvider.getInstance()?.drainQueue()
                SettingsProvider.getConfig()?.drainQueue()
            }
        }
    }

    private object AdServicesRefresh : (Boolean) -> Unit {
        /**
         * result is ignored, so the queues drain whether or not consent was given.
         */
        override fun invoke(result: Boolean) {
            LazyAdProvider.getInstance()?.drainQueue()
            SettingsProvider.getConfig()?.drainQueue()
        }
    }

    fun fetchInstallationToken() {
        try {
            // false asks Firebase not to force a refresh; asynchronous failures reach
            // logInstallationToken, while only synchronous throws land in the catch.
            FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener(::logInstallationToken)
        } catch (e: Throwable) {
            ErrorReporter.report(e)
        }
    }

    fun fetchRemoteConfig(listenerId: Int) {
        try {
            // The listener is tied to the activity, so listenerId gets 1 or 0 from
            // reportFetchResult on completion, or 0 from the catch when the call throws.
            FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(AppContext.activity) { task ->
                reportFetchResult(listenerId, task)
            }
        } catch (t: Throwable) {
            ErrorReporter.report(t)
            PendingResultRegistry.postValue(listenerId, 0)
        }
    }

    fun storeConfigString() {
        var endpoint = getRemoteString(ByteStrings.decode(byteArrayOf(), byteArrayOf()))
        // Firebase returns an empty string for an unknown key as well as an empty value, so both
        // cases fall back to SdkInfo.baseUrl.
        if (endpoint.isEmpty()) {
            endpoint = SdkInfo.baseUrl
        }
        // The chosen endpoint is cached against the current sessionId.
        HostOverrideDns.cacheOverride(AppContainer.sessionId, endpoint)
    }

    /**
     * Starts the in-app review flow unless the remote value matches the expected one;
     * otherwise, or when the flow cannot start, opens the store page.
     */
    fun maybeRequestReview() {
        val value = ByteStrings.decode(byteArrayOf(), byteArrayOf())
        // The && short-circuits: requestReview is only tried when the values differ, and its false
        // return still falls through to the store page.
        if (value != FirebaseRemoteConfig.getInstance().getString(ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))) && requestReview()) {
            return
        }
        openStorePage()
    }

    fun requestReview(): Boolean {
        return try {
            val manager = ReviewManagerFactory.create(AppContext.activity)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener {
                handleReviewFlow(manager, it)
            }
            // true only means the request was started; the outcome arrives later in
            // handleReviewFlow.
            true
        } catch (e: Throwable) {
            ErrorReporter.report(e)
            false
        }
    }

    fun openStorePage() {
        val intent = Intent(ByteStrings.decode(byteArrayOf(), byteArrayOf())).apply {
            data = Uri.parse("${ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf(3))}${AppContext.activity.packageName}")
            `package` = ByteStrings.decoder.decode(byteArrayOf(), byteArrayOf())
            // NEW_TASK lets the store page open in its own task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        AppContext.activity.startActivity(intent)
        // RATE_APP is posted right after the intent is started, without waiting for the store page
        // to close.
        PendingResultRegistry.postEvent(ActionType.RATE_APP.ordinal, 1, ErrorCode.HANDLED.ordinal)
    }

    inner class LifecycleCallbacks : StageContainer {
        /**
         * A getter, so each read builds a fresh list of three handlers keyed by ActionType
         * ordinals.
         */
        override val stages: List<TaskStage<*, *>> get() {
            return listOf(
                PairDispatcher(ActionType.ACTIVITY_RESULT.ordinal, ::onActivityResult),
                PairDispatcher(ActionType.ACTIVITY_PAUSED.ordinal, ::pauseAds),
                RequestQueue<Any?>(ActionType.RATE_APP.ordinal) { _, _, _ -> maybeRequestReview() }
            )
        }

        override val tasks: List<ActionDispatcher<*>> get() {
            return emptyList()
        }

        fun onActivityResult(type: Int, activityResultData: ActivityResultData?, wrapper: ActivityResult) {
            Napier.d { ByteStrings.decode(byteArrayOf(), byteArrayOf()) + activityResultData.toString() }
            FacebookCallbacks.record(activityResultData)
            // Goes to the same ActivityResultHook that runWhenReady attaches its listener to.
            ActivityResultHook.deliver(activityResultData)
        }

        fun pauseAds(type: Int, activity: Activity, wrapper: ActivityResult) {
            IronSource.onPause(activity)
        }
    }

    /**
     * Throwables go to Crashlytics, while plain messages go to AppContainer.metrics.
     */
    private class CrashReporter : ErrorSink {
        override fun logThrowable(throwable: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }

        override fun log(message: String) {
            AppContainer.metrics.append(message)
        }
    }

    fun getRemoteString(key: String): String {
        return FirebaseRemoteConfig.getInstance().getString(key)
    }

    /**
     * Applies the remote config fetch settings.
     */
    fun configureRemoteConfig() {
        val builder = FirebaseRemoteConfigSettings.Builder()
        // 720 s is 12 minutes; fetches within that window reuse the cached values, and a fetch
        // gives up after 60 s.
        builder.setMinimumFetchIntervalInSeconds(720L)
        builder.setFetchTimeoutInSeconds(60L)
        val config = builder.build()
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(config)
    }

    /**
     * The order matters: the activity is stored before listeners register and before the startup
     * sequence uses it.
     */
    fun onActivityCreated(activity: Any) {
        initializeActivity(activity)
        registerLifecycle()
        startupSequence()
    }

    /**
     * Handles initialization of AppContext, ErrorReporter and lifecycle callbacks
     * @param activity The activity instance
     */
    private fun initializeActivity(activity: Any) {
        val createdActivity = activity as Activity

        AppContext.initialize(ErrorReporter, createdActivity)

        // Registered on the Application, so SessionTracker sees every activity's lifecycle, not
        // only this one.
        createdActivity.application.registerActivityLifecycleCallbacks(SessionTracker.getInstance())
    }

    /**
     * Registers lifecycle event listeners with the central event bus.
     */
    private fun registerLifecycle() {
        PendingResultRegistry.eventBus.register(LifecycleCallbacks())

        // APP_CREATED is posted only after LifecycleCallbacks is on the bus.
        PendingResultRegistry.postValue(ActionType.APP_CREATED.ordinal, completed = true)
    }

    fun isSupported(): Boolean {
        return false
    }

    /**
     * Validates the host, wires analytics and error reporting, then schedules the
     * advertising ID sync and the session start.
     */
    private fun startupSequence() {
        // Validation runs first, before any SDK is touched.
        AppContainer.host.validate()
        FirebaseCrashlytics.getInstance().setUserId(AppContainer.tracker.key)
        AnalyticsSink.getInstance().initAnalytics()
        AnalyticsSink.getInstance().safeCall(AnalyticsUserSync)
        ErrorReporter.setReporter(CrashReporter())
        ErrorReporter.setFormatter(host.logFormatter)

        // The advertising-ID sync goes to a background thread, while the session start is
        // scheduled separately.
        Dispatchers.postToBackground(UserIdSync)

        Dispatchers.schedulePolling(SessionStarter)
    }

    companion object {

        /**
         * Used by logInstallationToken when a task failed without an exception.
         */
        private object EmptyLog : () -> String {
            override fun invoke(): String {
                return ByteStrings.decode(byteArrayOf(), byteArrayOf())
            }
        }

        fun handleReviewFlow(manager: ReviewManager, result: Task<*>) {
            if (result.isSuccessful) {
                // A successful requestReviewFlow task carries the ReviewInfo needed to launch the
                // flow.
                val reviewInfo = result.result as ReviewInfo
                manager.launchReviewFlow(AppContext.activity, reviewInfo).addOnCompleteListener {
                    onReviewFlowLaunched(it)
                }
            } else {
                ErrorReporter.report(result.exception)
                // A failed request posts the same RATE_APP result as a completed flow, so
                // listeners get one shape of answer.
                PendingResultRegistry.postEvent(ActionType.RATE_APP.ordinal, 1, ErrorCode.HANDLED.ordinal)
            }
        }

        fun onReviewFlowLaunched(task: Task<*>) {
            // The task's outcome is not checked, so a finished launch always posts RATE_APP with 1
            // and HANDLED.
            PendingResultRegistry.postEvent(ActionType.RATE_APP.ordinal, 1, ErrorCode.HANDLED.ordinal)
        }

        fun logInstallationToken(task: Task<InstallationTokenResult>) {
            // Success needs both a successful task and a non-null result; otherwise the exception
            // message is logged, or EmptyLog if there is none.
            if (task.isSuccessful && task.result != null) {
                Napier.i { ByteStrings.decode(byteArrayOf(), byteArrayOf()) + task.result.token }
            } else {
                val failure = task.exception

                if (failure != null) {
                    Napier.i { ByteStrings.decode(byteArrayOf(), byteArrayOf()) + failure.message }
                } else {
                    Napier.i(message = EmptyLog)
                }
            }
        }

        fun reportFetchResult(listenerId: Int, task: Task<Boolean>) {
            // Maps the fetch outcome to 1 for success and 0 for failure under the caller's
            // listenerId.
            if (task.isSuccessful) {
                PendingResultRegistry.postValue(listenerId, 1)
            } else {
                PendingResultRegistry.postValue(listenerId, 0)
            }
        }
    }

    fun isFeatureEnabled(): Boolean {
        // Decides in runWhenReady whether block waits for the check.
        return DebugFlags.isEnabled
    }

    fun trackEvent(type: Int) {
        AnalyticsTracker.getInstance().registerListener(type)
    }
}
