/*
 * Coordinates sign-in, sign-out and the reporting of session results. stages builds a session
 * stage gated on STARTUP and a sign-out stage gated on SIGN_OUT_REQUEST, and lets eventSender and
 * pendingQueue add handlers to the same list. handleAction reports an existing user, resumes the
 * current account, or starts a RequestHandler or RetrySession. Results go out through
 * EventDispatcher2 with SUCCESS or CANCELLED codes, and sendSessionData records metrics and
 * dispatches a first-time or repeat event.
 */
package com.dalvetec

class SessionManager() : StageContainer {
    companion object {
        private val logger = DebugLog(SessionManager::class)
    }

    val state = AuthManager(this)
    val eventSender = DeviceLinker(this)
    val pendingQueue = MessageQueue()

    /**
     * Builds one map of user fields and records it as a metric; when the expiry timestamp lies
     * within the last day, it records a second copy that adds mode and drops one field.
     */
    fun sendSessionData(
        providerUid: String,
        mode: String,
        isNewUser: Boolean?
    ) {
        val dataBag = AppContainer.eventBus
        val expiryData = dataBag.expiry

        val eventData = mutableMapOf<String, Any?>(
            ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()) to providerUid,
            ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()) to dataBag.photoUrl,
            ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()) to dataBag.displayName,
            ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()) to LocaleInfo.locale
        )

        // The expiry value is added only when the pair's second flag is false; its first element
        // is a millisecond timestamp, as the comparison below shows.
        if (!expiryData.second) {
            eventData[ByteStrings.codec.decode(byteArrayOf(), byteArrayOf())] = expiryData.first.toString()
        }
        AppContainer.metrics.recordDirect(
            ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()),
            mapOf(
                ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()) to ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()),
                ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()) to eventData
            ),
            priority = 2
        )

        // 86400000 ms is 24 hours: a timestamp 2 hours old sends the second metric and one 25
        // hours old does not. A future timestamp gives a negative difference, so it also passes.
        if (System.currentTimeMillis() - expiryData.first <= 86400000) {
            // Works on a copy so that eventData, already passed to the first metric, is left
            // unchanged.
            val bufferEventData = eventData.toMutableMap()
            bufferEventData[ByteStrings.codec.decode(byteArrayOf(), byteArrayOf())] = mode
            bufferEventData.remove(ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()))
            AppContainer.metrics.recordDirect(
                ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()),
                mapOf(
                    ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()) to ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()),
                    ByteStrings.codec.decode(byteArrayOf(), byteArrayOf()) to bufferEventData
                ),
                priority = 2
            )
        }

        val keyName = Keys.signedInKey(dataBag.userId ?: "")
        // An explicit isNewUser wins; when it is null, the event counts as first-time only if the
        // per-user flag has not been stored yet.
        val shouldFire = isNewUser ?: !KeyValueStore.getInstance().getBool(keyName)

        val eventParams = mapOf(
            EventKey.USER_ID to dataBag.userId,
            EventKey.SOURCE to mode,
            EventKey.EXPIRY to expiryData
        )

        if (shouldFire) {
            EventDispatcher.dispatch(DispatchMode.FIRST_TIME, eventParams)
            // The flag is stored after the dispatch, so later calls without isNewUser take the
            // REPEAT branch.
            KeyValueStore.getInstance().putBool(keyName, true)
        } else {
            EventDispatcher.dispatch(DispatchMode.REPEAT, eventParams)
        }
    }

    /**
     * Because this is a getter, each access posts SIGN_OUT_REQUEST and builds and registers a
     * fresh list of stages.
     */
    override val stages: List<TaskStage<*, *>> get() {
        EventDispatcher2.postValue(ActionType.SIGN_OUT_REQUEST.ordinal, null, true)

        val stages = mutableListOf<TaskStage<*, *>>(
            TrackedStage<String?, Any?>(ActionType.SESSION.ordinal, ::handleAction, Acknowledger::acknowledge)
                .require(intArrayOf(ActionType.STARTUP.ordinal)),
            RequestQueue<Any?>(ActionType.SIGN_OUT.ordinal, ::handleFallback)
                .require(intArrayOf(ActionType.SIGN_OUT_REQUEST.ordinal))
        )

        // Both helpers append to this same mutable list before it is returned.
        eventSender.registerHandlers(stages)
        pendingQueue.register(stages)
        return stages
    }

    override val tasks: List<ActionDispatcher<*>> get() = emptyList()

    /**
     * Clears the stored session fields, then posts the SESSION and SESSION_RESULT ids to the event
     * bus.
     */
    fun resetSession() {
        AppContainer.eventBus.clear()
        EventDispatcher2.eventBus.postIds(
            intArrayOf(ActionType.SESSION.ordinal, ActionType.SESSION_RESULT.ordinal)
        )
    }

    /** Answers a sign-in that failed. */
    fun reset() = notifyProgress()

    fun handleAction(event: Int, mode: String?, p: Wrapper?) {
        logger.logDebug { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }

        // A stored user id short-circuits the flow: the current session is reported as a success
        // and no sign-in starts.
        if (AppContainer.eventBus.hasUserId()) {
            logger.logWarning { "${ByteStrings.decode(byteArrayOf(), byteArrayOf())}${AppContainer.eventBus.userId}" }
            reportEvent()
            return
        }

        // A null mode, or a mode equal to one fixed value, first tries to resume the current
        // account.
        if (mode == null || mode == ByteStrings.decode(byteArrayOf(), byteArrayOf())) {
            val account = AuthManager.currentAccount()
            logger.logDebug { "${ByteStrings.decode(byteArrayOf(), byteArrayOf())}${account?.id}" }

            if (account != null) {
                SignInFlow(this).handleSignIn(
                    account, ByteStrings.decode(byteArrayOf(), byteArrayOf())
                )
                return
            } else if (mode == ByteStrings.decode(byteArrayOf(), byteArrayOf())) {
                // 대기 중인 세션이 없으면 빠르게 리액션 종료 처리 수행
                notifyProgress(0)
                return
            }
        }

        // isReauth is true whenever a mode was given; for example, a null mode with no account
        // falls through with isReauth false and uses the host's first supported mode.
        val isReauth = mode != null
        val nextMode = mode ?: AppContainer.host.supportedModes().firstOrNull()
        // A missing or unrecognised mode name gives null, which selects RetrySession instead of
        // RequestHandler.
        val target = nextMode?.let { AuthMode.fromName(it) }

        if (target != null) {
            RequestHandler(this, target).setActive(isReauth)
        } else {
            RetrySession(this).reload(isReauth)
        }
    }

    /**
     * Signs out in order: releases the current account if there is one, clears session data, calls
     * state.signOut, then posts SUCCESS for i.
     */
    fun handleFallback(i: Int, any: Any?, p: Wrapper?) {
        val account = AuthManager.currentAccount()
        account?.release()
        resetSession()
        state.signOut()
        EventDispatcher2.postEvent(i, 1, BillingErrorCode.SUCCESS.ordinal)
    }

    fun reportEvent(i: Int = ActionType.SESSION.ordinal) {
        val sessionData = AppContainer.eventBus
        // Null session fields become empty strings; the photo URL goes through
        // SessionStore.decodePhotoUrl.
        val authParam = ClientInfo(
            secretKey = sessionData.userId ?: "",
            userInfo = sessionData.encodedUserId ?: "",
            adConfigData = sessionData.displayName ?: "",
            photoUrl = SessionStore.decodePhotoUrl(sessionData.photoUrl)
        )

        // The secret and session token are attached only while the logged-in flag is set.
        if (AppContainer.loggedInFlag.value) {
            authParam.userId = sessionData.secret
            authParam.referrer = sessionData.sessionToken
        }

        logger.logDebug { "${ByteStrings.decode(byteArrayOf(), byteArrayOf())}${authParam}" }

        // For any action id other than SESSION, a value of 1 is posted to SESSION before the event
        // for i.
        if (i != ActionType.SESSION.ordinal) {
            EventDispatcher2.postValue(ActionType.SESSION.ordinal, 1)
        }
        EventDispatcher2.postEvent(i, 1, BillingErrorCode.SUCCESS.ordinal, authParam)
    }

    /**
     * Posts CANCELLED for SESSION, with i as the second argument.
     */
    fun notifyProgress(i: Int = 0, i1: Int = ActionType.SESSION.ordinal) {
        EventDispatcher2.postEvent(
            ActionType.SESSION.ordinal, i, BillingErrorCode.CANCELLED.ordinal,
        )
    }
}
