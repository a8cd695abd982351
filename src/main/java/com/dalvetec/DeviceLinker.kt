/*
 * Links, confirms and unlinks sign-in providers for the current account. Each action reports back
 * through PendingResultRegistry.postEvent with its ack, a status (0 failed, 1 done, 2 awaiting
 * confirmation) and an ErrorCode. Connect parses the mode and retries pair, which passes a
 * callback to link.state.handlePair. A status 2 result from that callback stores pendingPair. A
 * later confirm call consumes it once and either cancels the link or repeats handlePair with the
 * stored data, so confirm only works after a connect that ended in status 2.
 */
package com.dalvetec

/**
 * Handles linking, confirming and unlinking of sign-in providers for the current account.
 */
class DeviceLinker(private val link: SessionManager) {

    // Provider and its data kept while a conflicting link waits for the user's confirmation.
    private var pendingPair: Pair<AuthMode, Any?>? = null

    /**
     * Each stage is keyed by its ActionType ordinal; connect and unpair take the mode name as a
     * String, and confirm takes the user's Boolean approval.
     */
    fun registerHandlers(handlers: MutableList<TaskStage<*, *>>) {
        handlers.add(TrackedStage<String, Any?>(ActionType.CONNECT.ordinal, ::connect, Acknowledger::acknowledge))
        handlers.add(TrackedStage<Boolean, ClientInfo?>(ActionType.CONFIRM.ordinal, ::confirm, Acknowledger::acknowledge))
        handlers.add(TrackedStage<String, Any?>(ActionType.UNPAIR.ordinal, ::unpair, Acknowledger::acknowledge))
    }

    private fun connect(ack: Int, modeStr: String, envelope: Wrapper) {
        val mode = AuthMode.parse(modeStr)
        if (mode == null) {
            PendingResultRegistry.postEvent(ack, 0, ErrorCode.INVALID_MODE.ordinal)
            return
        }
        // The check uses the raw string rather than the parsed mode, and an already linked
        // provider reports status 1 without pairing again.
        if (modeStr in SocialAuthHelper.linkedProviders) {
            logger.logDebug { StringCipher.decode(byteArrayOf(), byteArrayOf()) + modeStr }; PendingResultRegistry.postEvent(ack, 1, ErrorCode.SUCCESS.ordinal); return
        }
        // Only a failure that outlasts the retries reaches onFailure and reports UNAVAILABLE.
        RetryUtils.retryWithDelay(
            block = { pair(ack, mode, envelope) },
            onFailure = { PendingResultRegistry.postEvent(ack, 0, ErrorCode.UNAVAILABLE.ordinal) }
        )
    }

    private fun unpair(ack: Int, modeStr: String, envelope: Wrapper) {
        val account = AuthManager.current()
        if (account == null) {
            PendingResultRegistry.postEvent(ack, 0, ErrorCode.UNAVAILABLE.ordinal); return
        }
        val mode = AuthMode.parse(modeStr)
        if (mode == null) {
            PendingResultRegistry.postEvent(ack, 0, ErrorCode.INVALID_MODE.ordinal); return
        }
        // The unlink result maps true to status 1 SUCCESS and false to status 0 FAILED.
        val cb = envelope.inner.register { _, ok: Boolean, _ ->
            if (ok) PendingResultRegistry.postEvent(ack, 1, ErrorCode.SUCCESS.ordinal)
            else PendingResultRegistry.postEvent(ack, 0, ErrorCode.FAILED.ordinal)
        }
        account.unlink(mode, cb)
    }

    private fun confirm(ack: Int, approved: Boolean, envelope: Wrapper) {
        val pending = pendingPair
        // Clearing this before any check means a pending link is handled at most once, so a second
        // confirm reports FAILED.
        pendingPair = null
        if (pending == null) {
            logger.logWarning { StringCipher.decode(byteArrayOf(), byteArrayOf()) }; PendingResultRegistry.postEvent(ack, 0, ErrorCode.FAILED.ordinal); return
        }
        if (!approved) {
            // A rejection cancels the stored provider and still reports success, because the
            // user's decision was carried out.
            link.state.cancelPending(pending.first); PendingResultRegistry.postEvent(ack, 1, ErrorCode.SUCCESS.ordinal); return
        }
        val cb = envelope.inner.register { _, v: Pair<Int, Account>, _ ->
            logger.logInfo { StringCipher.decode(byteArrayOf(), byteArrayOf()) + v.first }
            // A result of 1 resets the session and then runs sign-in with the returned Account and
            // the provider name; any other value reports FAILED.
            if (v.first == 1) { link.resetSession(); SignInFlow(link, ack).handleSignIn(v.second, pending.first.name) }
            else PendingResultRegistry.postEvent(ack, 0, ErrorCode.FAILED.ordinal)
        }
        link.state.handlePair(cb, pending.first, pending.second)
    }

    private fun pair(ack: Int, mode: AuthMode, envelope: Wrapper) {
        val cb = envelope.inner.register { _, v: Pair<Int, Any?>, _ ->
            when (v.first) {
                // Success is posted first, so the profile steps below cannot change the result the
                // caller receives.
                1 -> {
                    PendingResultRegistry.postEvent(ack, 1, ErrorCode.SUCCESS.ordinal)
                    if (mode == AuthMode.FACEBOOK) SocialAuthHelper.syncFacebookToken()
                    val profile = AppContainer.eventBus
                    // The dialog is requested only when the profile has a photo but no display
                    // name; if credentials are missing, the callback logs and returns.
                    if (profile.displayName.isNullOrEmpty() && !profile.photoUrl.isNullOrEmpty()) {
                        val userConnection = AuthManager.current()
                        val providerCreds = userConnection?.providerCredentials(mode)
                        if (providerCreds == null) { logger.logWarning { StringCipher.decode(byteArrayOf(), byteArrayOf()) }; return@register }
                        PendingResultRegistry.postRequest(ActionType.SHOW_DIALOG.ordinal,
                            ShareData(providerCreds.first, providerCreds.second)) { cmd: Int, _: String, _: Any? ->
                            logger.logInfo { StringCipher.decode(byteArrayOf(), byteArrayOf()) + cmd }
                        }
                    }
                }
                2 -> {
                    // This overwrites any earlier pending link, so only the latest conflict can be
                    // confirmed.
                    pendingPair = mode to v.second
                    PendingResultRegistry.postEvent(ack, 2, ErrorCode.ALREADY_LINKED.ordinal)
                }
                else -> PendingResultRegistry.postEvent(ack, 0, ErrorCode.FAILED.ordinal)
            }
        }
        logger.logDebug { StringCipher.decode(byteArrayOf(), byteArrayOf()) }
        // No provider data is passed here; only confirm passes the stored data.
        link.state.handlePair(cb, mode)
    }

    companion object {
        private val logger = Logger(SessionManager::class)
    }
}
