/*
 * Exposes a static entry point, callable from Java through @JvmStatic, for login, union-id
 * binding, status queries, sharing, review, claims, event tracking and small key-value storage.
 * Most methods log a Napier debug line and post to PendingResultRegistry, keyed by the ordinal of
 * an ActionType constant, with an optional payload and a callback that receives an Int code, a
 * String message and a typed result. Union-id methods instead hand a UnionRequest to
 * UnionIdService, and a few getters read SdkContext, AppUtils, DeviceInfo or the lazily built
 * prefs. Loading the object hands setup to the main thread, where it installs modules on the event
 * bus and connects billing.
 */
package com.l

import com.dalvetec.*
import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.Napier

object SdkApi {
    /**
     * Built on first access, from getUserToken or logMessagePair, not when the object loads; the
     * Kotlin lazy default synchronizes that first construction across threads.
     */
    val prefs: AppPrefs by lazy { AppPrefs(ByteStrings.decode(byteArrayOf(), byteArrayOf())) }

    // SDK setup is scheduled on the main thread as soon as the object is loaded
    init {
        MainExecutor.runOnMain(::setup)
    }

    // Sends the SDK's log to the console and installs its modules on the bus, once
    private fun setup() {
        Napier.base(DebugAntilog())
        // All four modules are created fresh and installed in one call. RewardedAdRunner and
        // ActionListProvider receive the integer arguments shown.
        EventDispatcher2.eventBus.installModules(SessionManager(), ApiModule(), RewardedAdRunner(1000), ActionListProvider(1100))
        // The billing chain starts from a settings store seeded with an empty map, and connect is
        // called at once; SdkApi keeps no reference to the manager afterwards.
        BillingManager(PurchaseRepository(SettingsStore(emptyMap()))).connect()
    }

    @JvmStatic
    fun bindUnionId(unionId: String, fn: (Int, String, String?) -> Unit) {
        // The third Bind argument is true here, while loginWithUnionCallbackOptions passes false
        // to the same position and loginWithUnionFlagTwo leaves it out.
        UnionIdService.requestUnionId(UnionRequest.Bind(unionId, fn, true))
    }

    @JvmStatic
    fun customLogin(type: String, fn: (Int, String, ClientInfo?) -> Unit) {
        // No login-type callback is passed, so only fn is registered and no LOGIN_TYPE request
        // follows.
        loginWithLegacyCallbacksAndType(type, fn, null)
    }

    @JvmStatic
    fun loginWithDefaultTag(unionId: String, fn: (Int, String, String?) -> Unit) {
        // Passes an empty token and routes through loginWithUnionFlag with dualChannel false.
        loginWithUnionCallbackOptions("", unionId, fn)
    }

    @JvmStatic
    fun loginWithRequest(syncToken: String, fn: (Int, String, SessionSettings?) -> Unit) {
        // The sync token is wrapped in UserSettings and posted as a WEB_LOGIN request.
        loginWithTokenCallback(UserSettings(syncToken), fn)
    }

    @JvmStatic
    fun queryData(provider: String, fn: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // Keys are enum ordinals, so reordering the ActionType constants changes the key posted
        // here and by every other method in this object.
        PendingResultRegistry.postRequest(ActionType.QUERY_DATA.ordinal, provider, fn)
    }

    @JvmStatic
    fun loginWithDefaultTagAlt(unionId: String, fn: (Int, String, String?) -> Unit) {
        // Unlike loginWithDefaultTag, this path ends in UnionIdService.attachUnionId rather than
        // switchUnionId.
        loginWithUnionFlagTwo("", unionId, fn)
    }

    @JvmStatic
    fun setCodeValue(code: String, fn: (Int, String, Any?) -> Unit) {
        // The code becomes the name of a CodeRequest, and params and accessToken stay null.
        requestThreePartLogin(code, null, null, fn)
    }

    @JvmStatic
    fun getSdkVersion(): String {
        return AppUtils.getSdkVersion()
    }

    @JvmStatic
    fun queryStatus(provider: String, fn: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        PendingResultRegistry.postRequest(ActionType.QUERY_STATUS.ordinal, provider, fn)
    }

    @JvmStatic
    fun queryReward(key: String, fn: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        PendingResultRegistry.postRequest(ActionType.QUERY_REWARD.ordinal, key, fn)
    }

    @JvmStatic
    fun requestReview() {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // The callback only logs, so callers get no result back from a review request.
        PendingResultRegistry.postCallback(ActionType.REVIEW.ordinal) { _: Int, _: String, _: Any? ->
            Napier.i(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        }
    }

    @JvmStatic
    fun requestUnionIdDefault() {
        // With a null callback, the safe call inside loginWithUnionCallback drops the result.
        loginWithUnionCallback("", null)
    }

    fun logSdkName() {
        Napier.i { SdkApi::class.simpleName + ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
    }

    @JvmStatic
    fun login(fn: (Int, String, ClientInfo?) -> Unit) {
        loginWithLegacyCallbacks(fn, null)
    }

    @JvmStatic
    fun requestUnionId(fn: (Int, String, String?) -> Unit) {
        loginWithUnionCallback("", fn)
    }

    @JvmStatic
    fun requestPermissionStatus(fn: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        PendingResultRegistry.postCallback(ActionType.PERMISSION_STATUS.ordinal, fn)
    }

    @JvmStatic
    fun setLoginOptions(name: String, mode: RawRecord.Mode, id: Int? = null) {
        // The id is assigned after mode is set; a null id is passed through as null.
        val builder = RawRecord.Builder(name).mode(mode)
        builder.id = id
        requestAccountListSync(listOf(builder.build()))
    }

    @JvmStatic
    fun logMessagePair(key: String, value: String) {
        // The third putString argument is true on every call from this method.
        prefs.putString(key, value, true)
    }

    @JvmStatic
    fun setCodeParams(name: String, params: String, fn: (Int, String, Any?) -> Unit) {
        requestThreePartLogin(name, params, null, fn)
    }

    @JvmStatic
    fun customLoginToken(fn: (Int, String, ClientInfo?) -> Unit) {
        loginWithLegacyStubCallbacks(fn, null)
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun loginWithUnionCallback(unionId: String, callback: ((Int, String, String?) -> Unit)? = null) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // The unionId argument is not part of the request; only an Outcome built with false is
        // sent.
        UnionIdService.loadUnionId(UnionRequest.Outcome(false)) { code, msg, openId ->
            callback?.invoke(code, msg, openId)
        }
    }

    @JvmStatic
    fun requestLoginStatus(fn: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // LOGIN_STATUS carries no payload, only the callback.
        PendingResultRegistry.postRequest(ActionType.LOGIN_STATUS.ordinal, null, fn)
    }

    @JvmStatic
    fun getDeviceId(): String {
        return DeviceInfo.getDeviceId()
    }

    @JvmStatic
    fun requestShareInfo(gameGuid: String?, fn: (Int, String, Int?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // gameGuid may be null, and requestPurchaseInfo always passes null.
        PendingResultRegistry.postRequest(ActionType.SHARE_INFO.ordinal, gameGuid, fn)
    }

    @JvmStatic
    fun requestPaymentStatus(fn: (Int, String, String?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        PendingResultRegistry.postCallback(ActionType.PAYMENT_STATUS.ordinal, fn)
    }

    @JvmStatic
    fun requestClaim() {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        PendingResultRegistry.postCallback(ActionType.CLAIM.ordinal) { code: Int, msg: String, _: Any? ->
            if (code != 1) {
                AppUtils.showToast(msg)
            } else {
                AppUtils.showToast(ResourceLookup.lookup(ErrorCode.CLAIM_SUCCESS))
            }
        }
    }

    @JvmStatic
    fun requestLoginDefault() {
        loginWithLegacyId("")
    }

    @Deprecated(
        "fn not support",
        replaceWith = ReplaceWith("requestReview()", "com.l.Layna_SDK.requestReview"),
    )
    @JvmStatic
    fun requestReviewCallback(fn: (Int, String, Any?) -> Unit) {
        requestReview()
        // fn always receives code 1, the REVIEW_RESULT text and a null result on the main thread,
        // without waiting for the outcome of requestReview.
        MainExecutor.runOnMain {
            fn(1, ResourceLookup.lookup(ErrorCode.REVIEW_RESULT), null)
        }
    }

    @JvmStatic
    fun getSdkInfo(): SdkInfo {
        val config = SdkContext.config
        // A missing appId or appKey becomes an empty string, so SdkInfo always gets non-null
        // values for both.
        val appId = config.appId ?: ""
        val appKey = config.appKey ?: ""
        // The platform value is turned into its name through AppConfig.nameOf before it is stored.
        val platform = AppConfig.nameOf(config.platform)
        val version = config.version
        val packageName = config.packageName
        return SdkInfo(appId, appKey, platform, version, packageName)
    }

    @JvmStatic
    fun getAppVersion(): String {
        return AppUtils.getAppVersion()
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun loginWithUnionFlagTwo(token: String, unionId: String, fn: (Int, String, String?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // Bind is built from the union id and callback only; the token is not passed.
        UnionIdService.attachUnionId(UnionRequest.Bind(unionId, fn))
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun loginWithLegacyId(unionId: String) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // The result is only logged, with the status code appended to the message.
        UnionIdService.checkUnionId(UnionRequest.Outcome(false)) { code: Int, _: String, _: String? ->
            Napier.i(tag = ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3))) {
                ByteStrings.decode(byteArrayOf(), byteArrayOf()) + code
            }
        }
    }

    @JvmStatic
    fun getUserToken(name: String): String {
        // Reading a token forces prefs to be built if nothing has touched it yet.
        return prefs.getString(name)
    }

    @JvmStatic
    fun getUserTags(): List<String> {
        return SocialAuthHelper.getLinkedProviders()
    }

    @JvmStatic
    fun requestPurchaseInfo(fn: (Int, String, Int?) -> Unit) {
        // A purchase-info request is a share-info request with no game guid.
        requestShareInfo(null, fn)
    }

    @JvmStatic
    fun reportOpenId(openId: String) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // postValue sends a payload with no callback, so nothing reports back to the caller.
        PendingResultRegistry.postValue(ActionType.REPORT_OPEN_ID.ordinal, openId)
    }

    @JvmStatic
    fun requestSessionCheck(openId: String? = null) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // openId defaults to null, and a null value is posted as it stands.
        PendingResultRegistry.postValue(ActionType.SESSION_CHECK.ordinal, openId)
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun loginWithLegacyUnionId(unionId: String) {
        loginWithUnionCallback(unionId, null)
    }

    @JvmStatic
    fun getSdkType(): Int {
        // The value comes from UnionIdService.currentSequence, not from a constant.
        return UnionIdService.currentSequence()
    }

    @JvmStatic
    fun requestLoginStatusList(fn: (Int, String, List<RemoteConfig>?) -> Unit) {
        // The flag is always false on this path; requestFlaggedCallback lets the caller choose it.
        requestFlaggedCallback(false, fn)
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun loginWithUnionId(name: String, unionId: String) {
        // Records the name with DEFAULT mode and a null id.
        setUnionLoginOptions(name, unionId, RawRecord.Mode.DEFAULT)
    }

    @JvmStatic
    fun requestLoginType(fn: (Int, String, TokenInfo?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        PendingResultRegistry.postValue(ActionType.LOGIN_TYPE.ordinal, fn)
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun loginWithUnionIdAndType(name: String, unionId: String, type: Int) {
        // The type is passed on as the record id.
        setUnionLoginOptions(name, unionId, RawRecord.Mode.DEFAULT, type)
    }

    @Deprecated("use login(fn)")
    @JvmStatic
    fun loginWithLegacyCallbacks(
        fn: (Int, String, ClientInfo?) -> Unit,
        fn2: ((Int, String, TokenInfo?) -> Unit)?,
    ) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // A null payload means a login with no type. When fn2 is given, a separate LOGIN_TYPE post
        // is made after the LOGIN post, so two entries are queued.
        PendingResultRegistry.postRequest(ActionType.LOGIN.ordinal, null, fn)
        if (fn2 != null) {
            requestLoginType(fn2)
        }
    }

    @JvmStatic
    fun customLoginById(unionId: String) {
        // The id is wrapped in a StringPair, and the result is handled by requestCustomLogin's
        // built-in callback.
        requestCustomLogin(StringPair(unionId))
    }

    // The unionId argument is no longer used; only the name, mode and id are recorded
    @Deprecated("unionId not support")
    @JvmStatic
    fun setUnionLoginOptions(name: String, unionId: String, mode: RawRecord.Mode, id: Int? = null) {
        val builder = RawRecord.Builder(name).mode(mode)
        builder.id = id
        requestAccountListSync(listOf(builder.build()))
    }

    @JvmStatic
    fun requestHasLoginStatusAsync(fn: (Int, String, StatusPayload?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // HAS_LOGIN_STATUS is posted as a callback with no payload.
        PendingResultRegistry.postCallback(ActionType.HAS_LOGIN_STATUS.ordinal, fn)
    }

    @JvmStatic
    fun requestBooleanFlag(approved: Boolean, fn: (Int, String, ClientInfo?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) + approved }
        // The flag is both the payload and part of the debug message.
        PendingResultRegistry.postRequest(ActionType.BOOLEAN_FLAG.ordinal, approved, fn)
    }

    @JvmStatic
    fun logSingleMessage(str: String) {
        // A single message is sent as a one-element list under the same LOG_MESSAGES key.
        logMessageList(listOf(str))
    }

    @JvmStatic
    fun logMessageList(list: List<String>) {
        PendingResultRegistry.postValue(ActionType.LOG_MESSAGES.ordinal, list)
    }

    @JvmStatic
    fun bindDefaultUnionId(fn: (Int, String, String?) -> Unit) {
        // The union id comes from ByteStrings.codec, not from the caller.
        bindUnionId(ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3)), fn)
    }

    @JvmStatic
    fun requestAccountList(req: List<String>, fn: (Int, String, List<Account>?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // The list of requested names is sent unchanged as the ACCOUNT_LIST payload.
        PendingResultRegistry.postRequest(ActionType.ACCOUNT_LIST.ordinal, req, fn)
    }

    @JvmStatic
    fun requestRefresh() {
        // REFRESH carries neither a payload nor a callback.
        PendingResultRegistry.postValue(ActionType.REFRESH.ordinal)
    }

    @Deprecated("use customLogin(type, fn)")
    @JvmStatic
    fun loginWithLegacyCallbacksAndType(
        type: String,
        fn: (Int, String, ClientInfo?) -> Unit,
        fn2: ((Int, String, TokenInfo?) -> Unit)?,
    ) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // Same as login, except that the type string replaces the null payload.
        PendingResultRegistry.postRequest(ActionType.LOGIN.ordinal, type, fn)
        if (fn2 != null) {
            requestLoginType(fn2)
        }
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun loginWithUnionCallbackOptions(token: String, unionId: String, fn: (Int, String, String?) -> Unit) {
        loginWithUnionFlag(token, unionId, false, fn)
    }

    @Deprecated("unionId not support")
    @JvmStatic
    fun loginWithUnionFlag(token: String, unionId: String, dualChannel: Boolean, fn: (Int, String, String?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // dualChannel is carried in the Bind request passed to switchUnionId.
        UnionIdService.switchUnionId(UnionRequest.Bind(unionId, fn, dualChannel))
    }

    @JvmStatic
    fun loginWithTokenCallback(
        loginRequestWeb: UserSettings,
        loginCallback: (Int, String, SessionSettings?) -> Unit
    ) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        PendingResultRegistry.postRequest(ActionType.WEB_LOGIN.ordinal, loginRequestWeb, loginCallback)
    }

    @JvmStatic
    fun trackEvent(name: String, params: Map<String, Any?>) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) + name }
        // The event name is appended to the debug line, and the third argument of report is always
        // true.
        SdkContext.reporter.report(name, params, true)
    }

    @JvmStatic
    fun requestThreePartLogin(name: String, params: String?, accessToken: String?, fn: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // Name, params and accessToken are bundled into one CodeRequest; any of the last two may
        // be null.
        PendingResultRegistry.postRequest(ActionType.THREE_PART_LOGIN.ordinal, CodeRequest(name, params, accessToken), fn)
    }

    @JvmStatic
    fun requestShare(shareData: ShareData, fn: (Int, String, Any?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        PendingResultRegistry.postRequest(ActionType.SHARE.ordinal, shareData, fn)
    }

    @JvmStatic
    fun requestMapCallback(fn: (Int, String, Map<String, String>?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        PendingResultRegistry.postCallback(ActionType.MAP_CALLBACK.ordinal, fn)
    }

    @Deprecated("use customLoginToken(fn)")
    @JvmStatic
    fun loginWithLegacyStubCallbacks(
        fn: (Int, String, ClientInfo?) -> Unit,
        fn2: ((Int, String, TokenInfo?) -> Unit)?,
    ) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // The payload is a string from ByteStrings.codec, which sets this path apart from login's
        // null and customLogin's caller type.
        PendingResultRegistry.postRequest(
            ActionType.LOGIN.ordinal,
            ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3)),
            fn
        )
        if (fn2 != null) {
            requestLoginType(fn2)
        }
    }

    @JvmStatic
    fun setDefaultLoginOption(name: String) {
        // Uses an empty union id, DEFAULT mode and no id, so only the name varies.
        setUnionLoginOptions(name, "", RawRecord.Mode.DEFAULT)
    }

    @JvmStatic
    fun requestAccountListSync(records: List<RawRecord>) {
        // Both setLoginOptions and setUnionLoginOptions end here, posting the whole record list
        // under ACCOUNT_LIST_SYNC.
        PendingResultRegistry.postValue(ActionType.ACCOUNT_LIST_SYNC.ordinal, records)
    }

    @JvmStatic
    fun requestRefreshLogin() {
        // The outcome is only logged, with the union id and status code joined into one message.
        UnionIdService.queryUnionId(UnionRequest.Outcome(false)) { statusCode: Int, _: String, unionId: String? ->
            Napier.i(tag = ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3))) {
                ByteStrings.decode(byteArrayOf(), byteArrayOf()) + unionId +
                    ByteStrings.codec.decode(byteArrayOf(), byteArrayOf(3)) + statusCode
            }
        }
    }

    @JvmStatic
    fun requestCustomLogin(unionId: StringPair) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        PendingResultRegistry.postRequest(ActionType.CUSTOM_LOGIN.ordinal, unionId) { code: Int, result: String, _: Any? ->
            if (code != 1) {
                AppUtils.showToast(result)
            }
        }
    }

    @JvmStatic
    fun requestLoginTypeAlt(index: Int) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // The index is posted as it is, with no range check here.
        PendingResultRegistry.postValue(ActionType.LOGIN_INDEX.ordinal, index)
    }

    @JvmStatic
    fun requestLoginInfo(info: LoginInfo) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) }
        // The LoginInfo object is posted with no callback.
        PendingResultRegistry.postValue(ActionType.LOGIN_INFO.ordinal, info)
    }

    @JvmStatic
    fun requestFlaggedCallback(flag: Boolean, fn: (Int, String, List<RemoteConfig>?) -> Unit) {
        Napier.d(tag = SdkApi::class.simpleName) { ByteStrings.decode(byteArrayOf(), byteArrayOf()) + flag }
        // The payload pairs the fixed LoginInfo.Default with the caller's flag, so the receiver
        // gets both values in one object.
        PendingResultRegistry.postRequest(ActionType.FLAGGED_LIST.ordinal, Pair(LoginInfo.Default, flag), fn)
    }
}
