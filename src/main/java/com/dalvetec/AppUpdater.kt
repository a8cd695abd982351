/*
 * Drives Google Play in-app updates through AppUpdateManager. checkForUpdate reads the current
 * update info and either shows an install bar for a downloaded flexible update or resumes an
 * interrupted immediate one. requestUpdate stores its forceImmediate flag as a boolean preference,
 * then fetches update info. onUpdateInfoComplete starts a flow only when an update is available
 * or, with forceImmediate, when a developer-triggered update is in progress. startUpdateFlow
 * registers an install-state listener for flexible updates and a handler for the flow's activity
 * result, and that handler re-requests an immediate update after a cancel or failure. The manager
 * and popupShown live in the companion, so all instances share them.
 */
package com.dalvetec

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * In-app update flow (Google Play).
 * - IMMEDIATE: blocking update screen
 * - FLEXIBLE: update flow + install state listener
 * - FLEXIBLE download popup: install button + close button
 * - restart flag persisted via AppPrefs
 */
class AppUpdater {

    companion object {
        private val logger = DebugLog(AppUpdater::class)

        /** Whether the install popup has already been shown */
        @Volatile
        private var popupShown = false

        /**
         * Created once, on first access, from the activity AppContext.getActivity returns. If
         * creation throws, the error is reported and the value stays null, and checkForUpdate and
         * requestUpdate then return without doing anything.
         */
        private val manager: AppUpdateManager? by lazy {
            try {
                AppUpdateManagerFactory.create(AppContext.getActivity())
            } catch (e: Throwable) {
                ErrorReporter.report(e)
                null
            }
        }

        /**
         * These values go to startUpdateFlowForResult as updateType and match Play's AppUpdateType
         * values, IMMEDIATE 1 and FLEXIBLE 0.
         */
        private const val IMMEDIATE_UPDATE_TYPE = 1
        private const val FLEXIBLE_UPDATE_TYPE = 0
        /** Request code for the update flow's activity result */
        private const val UPDATE_ACTIVITY_REQUEST_CODE = 6007
    }

    /**
     * Check update status.
     *
     * Detects 2 cases:
     * 1. A FLEXIBLE update was downloaded → show install popup
     * 2. An IMMEDIATE update was left incomplete → resume update flow
     */
    fun checkForUpdate() {
        val mgr = manager ?: return

        // Read once, before the async query, so both checks in the success listener see the value
        // as it was at call time.
        val isRestart = AppPrefs.getInstance().getBool(StringDecoder.decode(byteArrayOf(), byteArrayOf()))
        logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + isRestart }

        val task = mgr.getAppUpdateInfo()
        // Only a successful query is handled here; a failed one is silently ignored, while
        // requestUpdate logs it.
        task.addOnSuccessListener {
            // FLEXIBLE download finished → show install popup
            if (it.installStatus() == InstallStatus.DOWNLOADED && !isRestart) {
                // Skipped when the flag is true, so a downloaded update gets no install bar in
                // that case.
                showUpdatePopup(mgr)
            }

            // IMMEDIATE update in progress → resume update flow
            if (it.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // Resumes only when the flag is true. requestUpdate(true) fetches fresh info, and
                // onUpdateInfoComplete accepts the in-progress state because forceImmediate is
                // true, so an IMMEDIATE flow starts.
                if (isRestart) requestUpdate(true)
            }
        }
    }

    /**
     * Request an update; [forceImmediate] selects the immediate flow instead of the flexible one.
     */
    fun requestUpdate(forceImmediate: Boolean) {
        logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + forceImmediate }
        val mgr = manager ?: return

        // Stored before the query runs, so a later requestUpdate(false) overwrites a true written
        // earlier.
        AppPrefs.getInstance().putBool(StringDecoder.decode(byteArrayOf(), byteArrayOf()), forceImmediate, useAsync = true)

        val task = mgr.getAppUpdateInfo()
        task.addOnCompleteListener { info ->
            onUpdateInfoComplete(forceImmediate, mgr, info)
        }
    }

    /**
     * Called when `AppUpdateManager.getAppUpdateInfo()` completes.
     * Starts the flexible or immediate update flow if an update is available, or resumes an immediate one in progress.
     */
    private fun onUpdateInfoComplete(
        forceImmediate: Boolean,
        mgr: AppUpdateManager,
        info: Task<AppUpdateInfo>
    ) {
        // A failed task logs its exception and starts nothing; reading result from a failed task
        // would throw.
        if (!info.isSuccessful) {
            logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + info.exception }
            return
        }
        val result = info.result
        logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + forceImmediate }
        // && binds tighter than ||, so an available update always qualifies, but the in-progress
        // state qualifies only with forceImmediate. For example, forceImmediate false with
        // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS starts nothing.
        if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ||
            forceImmediate && result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + forceImmediate }
            TaskRunner.runOnMain {
                startUpdateFlow(mgr, result, if (forceImmediate) IMMEDIATE_UPDATE_TYPE else FLEXIBLE_UPDATE_TYPE)
            }
        }
    }

    private fun showUpdatePopup(mgr: AppUpdateManager) {
        TaskRunner.runOnMain {
            // shown at most once
            if (popupShown) return@runOnMain
            val parent = AppContext.activity.window.decorView.rootView as ViewGroup
            val inflater = LayoutInflater.from(AppContext.currentActivity)
            val resMgr = ResourceHelper
            val popupView = inflater.inflate(
                resMgr.getLayoutId(AppContext.currentActivity, StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf(3))),
                null
            )
            val popupWindow = PopupWindow(popupView)
            popupWindow.width = WindowManager.LayoutParams.MATCH_PARENT
            // The bar is full width and 58dp tall, anchored to the bottom of the decor view, and
            // not focusable, so the activity below keeps input focus.
            popupWindow.height = resMgr.dpToPx(AppContext.currentActivity, 58f)
            popupWindow.isFocusable = false
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0)

            // install button → complete flexible update (install downloaded update)
            popupView.findViewById<TextView>(
                resMgr.getViewId(AppContext.currentActivity, StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf()))
            )?.setOnClickListener {
                // completeUpdate asks Play to install the downloaded flexible update, which
                // restarts the app.
                mgr.completeUpdate()
            }

            // close button → dismiss popup
            popupView.findViewById<TextView>(
                resMgr.getViewId(AppContext.currentActivity, StringDecoder.decoder.decode(byteArrayOf(), byteArrayOf()))
            )?.setOnClickListener { popupWindow.dismiss() }
            // Set only after the popup is shown, so if an earlier step throws, the next call tries
            // again. Dismissing does not reset it, so the bar appears at most once while the
            // companion lives.
            popupShown = true
        }
    }

    private fun startUpdateFlow(
        mgr: AppUpdateManager,
        result: AppUpdateInfo,
        updateType: Int
    ) {
        logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + updateType }
        // Declared as a nullable var before the lambda so the lambda can reach the listener itself
        // and unregister it. It stays null for the immediate flow.
        var listener: InstallStateUpdatedListener? = null
        if (updateType == FLEXIBLE_UPDATE_TYPE) {
            listener = InstallStateUpdatedListener { onInstallState(mgr, listener, it) }
            mgr.registerListener(listener)
        }
        // receive the update flow's activity result
        ActivityResultHook.register(UPDATE_ACTIVITY_REQUEST_CODE, PendingResultRegistry.getEventBus().post { _, activityResult: ActivityResultData, _ ->
            when (activityResult.resultCode) {
                Activity.RESULT_OK -> {
                    logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
                }

                Activity.RESULT_CANCELED,
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                    logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + updateType }
                    // A non-null listener means the flexible flow, which is simply unregistered.
                    // Only a null listener with the IMMEDIATE type requests the update again, so
                    // cancelling or failing an immediate update reopens it.
                    listener?.let { mgr.unregisterListener(it) } ?: run {
                        if (updateType == IMMEDIATE_UPDATE_TYPE)
                            requestUpdate(true)
                    }
                }
            }
        })
        // The result hook is registered first, so the result for request code 6007 has a handler
        // waiting when the flow returns.
        mgr.startUpdateFlowForResult(result, updateType, AppContext.getActivity(), UPDATE_ACTIVITY_REQUEST_CODE)
    }

    private fun onInstallState(
        mgr: AppUpdateManager,
        listener: InstallStateUpdatedListener?,
        state: InstallState
    ) {
        // Other statuses, such as downloading or pending, are ignored and keep the listener
        // registered.
        when (state.installStatus()) {
            InstallStatus.DOWNLOADED -> {
                logger.logDebug { StringDecoder.decode(byteArrayOf(), byteArrayOf()) }
                showUpdatePopup(mgr)
                // Unregistered after the bar is requested, so later state changes no longer reach
                // this flow.
                listener?.let { mgr.unregisterListener(it) }
            }
            InstallStatus.FAILED, InstallStatus.CANCELED -> listener?.let { mgr.unregisterListener(it) }
        }
    }
}
