/*
 * On creation, sets SdkContext.config from the host settings for this package, loads debug flags
 * from the manifest meta-data, hands the activity to the bootstrap, configures and fetches remote
 * config, and queues SDK initialisation for when the bootstrap is ready. Resume goes on to the
 * bootstrap, while pause and activity results are posted on the event bus under their ActionType
 * codes.
 */
package org.cocos2dx.javascript

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.dalvetec.ActionType
import com.dalvetec.ActivityResultData
import com.dalvetec.AppBootstrap
import com.dalvetec.AppContainer
import com.dalvetec.DebugFlags
import com.dalvetec.EventDispatcher2
import com.dalvetec.ErrorCode
import com.dalvetec.SdkContext
import com.dalvetec.SyncController
import com.dalvetec.UserSettings
import com.l.SdkApi

/** The game's Activity: starts the SDK and hands its lifecycle on to the bus. */
class AppActivity : Activity(), SyncController {
    private val bootstrap = AppBootstrap(this)
    /**
     * Maps a reply code to the name of the ErrorCode at that ordinal, or to the number itself when
     * there is none; for example, -1 gives "-1".
     */
    override val logFormatter: (Int) -> String = { ErrorCode.entries.getOrNull(it)?.name ?: it.toString() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkContext.config = AppContainer.host.appConfig(packageName)
        // A manifest without meta-data gives null, so an empty Bundle is loaded instead.
        DebugFlags.loadFromBundle(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData ?: Bundle())
        bootstrap.onActivityCreated(this)
        SdkApi.logSdkName()
        bootstrap.configureRemoteConfig()
        // The listener stores the fetched config string only when the fetch reports 1.
        bootstrap.fetchRemoteConfig(EventDispatcher2.eventBus.addListener { _, fetched: Int, _ -> if (fetched == 1) bootstrap.storeConfigString() })
        bootstrap.runWhenReady { bootstrap.initSdks(UserSettings(packageName)) }
    }

    override fun onResume() {
        super.onResume()
        bootstrap.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        EventDispatcher2.postValue(ActionType.ACTIVITY_PAUSED.ordinal, this)
    }

    @Deprecated("Deprecated in Android")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EventDispatcher2.postValue(ActionType.ACTIVITY_RESULT.ordinal, ActivityResultData(requestCode, resultCode, data))
    }
}
