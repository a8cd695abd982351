package com.dalvetec

import android.os.Looper
import org.cocos2dx.javascript.AppActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Launches the app's Activity as Android would, and lets its posted work run. */
object TestApp {
    fun start(): ActivityController<AppActivity> =
        Robolectric.buildActivity(AppActivity::class.java).setup().also { settle() }

    /** Runs the background thread's queue and the main looper, [seconds] ahead. */
    fun settle(seconds: Long = 0) {
        repeat(4) {
            Dispatchers.backgroundExecutor.submit {}.get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        }
    }

    val bus get() = EventDispatcher2.eventBus
}
