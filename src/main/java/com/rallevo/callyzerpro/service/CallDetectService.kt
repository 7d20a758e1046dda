/*
 * Turns each start intent into one React Native headless task: the intent's extras are copied into
 * a JS map and run under the task name below.
 */
package com.rallevo.callyzerpro.service

import android.content.Intent
import com.facebook.react.HeadlessJsTaskService
import com.facebook.react.bridge.Arguments
import com.facebook.react.jstasks.HeadlessJsTaskConfig

/**
 * Hands a call state to JS: the extras that MainActivity, CallService and
 * CallStateForegroundService put become the data of the headless task [TASK_NAME].
 */
class CallDetectService : HeadlessJsTaskService() {

    override fun getTaskConfig(intent: Intent?): HeadlessJsTaskConfig? {
        // A start without extras yields no config, so no JS task is run for it.
        val extras = intent?.extras ?: return null
        // MainActivity starts this service while it is in the foreground
        return HeadlessJsTaskConfig(TASK_NAME, Arguments.fromBundle(extras), TIMEOUT_MS, true)
    }

    companion object {
        /** The name JS registers the task under (AppRegistry.registerHeadlessTask). */
        const val TASK_NAME = "CallDetectService"
        /**
         * React Native ends the task if it is still running after this long, 60 seconds.
         */
        private const val TIMEOUT_MS = 60_000L
    }
}
