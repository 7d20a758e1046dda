/*
 * Hosts the React Native root component and feeds it the call state held by CallManager. At launch
 * it builds launch options that can route straight to the call screen, and it applies lock-screen
 * flags when a call is active. It also sets the night mode from the stored theme, creates the call
 * notification channel and the ringtone service, and then publishes itself through getInstance. On
 * resume and pause it hands a snapshot of the call to CallDetectService. Configuration changes are
 * relayed to JavaScript and as a broadcast, and a new intent that arrives while a call is ringing
 * restarts the activity.
 */
package com.rallevo.callyzerpro

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.WindowCompat

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.Arguments
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.rallevo.callyzerpro.Storage.AsyncStorageHelper
import com.rallevo.callyzerpro.service.CallDetectService
import com.rallevo.callyzerpro.service.CallManager
import com.rallevo.callyzerpro.service.CallService
import com.rallevo.callyzerpro.service.NotificationService
import com.rallevo.callyzerpro.service.RingtoneService
import com.rallevo.callyzerpro.utility.CallEnum

class MainActivity : ReactActivity() {
    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String {
        return "Callyzer"
    }

    /**
     * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
     * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate {

        return object : DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled) {
            override fun getLaunchOptions(): Bundle {
                val bundle = Bundle()
                var initialScreen = intent.getStringExtra("initialScreen")

                // initialScreen becomes CALL_SCREEN only when a call is active in the ACTIVE state
                // and the intent carries no initialScreen. Opening from the launcher mid-call
                // gives CALL_SCREEN, while an intent with initialScreen set keeps its own value.
                if (CallManager.INSTANCE.isCallActive() && CallManager.INSTANCE.getCallState(null) == CallEnum.Status.ACTIVE) {
                    if (initialScreen == null) {
                        initialScreen = "CALL_SCREEN"
                    }
                }

                bundle.putString("initialScreen", initialScreen)
                // The value is read from CallService's static flag at the moment React asks for
                // launch options.
                bundle.putBoolean("isAppWasRunning", CallService.isAppWasRunning)
                return bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState means no saved view or fragment state is
        // restored when the activity is recreated.
        super.onCreate(null)

        // Ensure lock screen visibility is properly applied at startup, for a call only
        if (CallManager.INSTANCE.isCallActive()) applyLockScreenFlags()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            enableEdgeToEdge()
        }

        // Set Theme
        val asyncStorageHelper = AsyncStorageHelper(this)
        val themeMode = asyncStorageHelper.getSingleValue("theme_mode")

        // Only the stored value dark selects night mode; light, any other value, or no value at
        // all gives day mode.
        if (themeMode == "dark") {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        // This publishes the activity through getInstance before acceptCall below runs.
        initClasses()

        Log.d(TAG, "onCreate: callAction ${intent.action}")
        // An intent whose action equals the accept string resource answers the call as soon as the
        // activity is created.
        if (intent.action == getString(R.string.accept)) {
            CallManager.INSTANCE.acceptCall()
        }
        Handler(Looper.getMainLooper()).post {
        }
    }

    private fun applyLockScreenFlags() {
        try {
            Log.d(TAG, "applyLockScreenFlags: ensuring lock screen visibility")
            // The window flags are set on every API level, and the O_MR1 methods are added on 27
            // and above. Any exception is only printed, so startup continues.
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            )
            // Dismiss the keyguard (lock screen)
            // Ensure this MainActivity is on top ( for lock screen only )
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true)
                setTurnScreenOn(true)
                keyguardManager.requestDismissKeyguard(this, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun enableEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    private fun initClasses() {
        NotificationService.getInstance(this).createCallChannel()
        RingtoneService.getInstance(this)
        // getInstance returns null until the first onCreate reaches this line, and again once
        // this activity is destroyed.
        instance = this
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Masking isolates the night bits of uiMode, so other bits packed into it do not affect
        // the comparison.
        val isDarkMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        val themeMode = if (isDarkMode) "dark" else "light"
        // The safe calls skip the JavaScript event when no React context exists yet; the broadcast
        // below is still sent.
        reactNativeHost.reactInstanceManager.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("onThemeChanged", themeMode)

        val intent = Intent("onConfigurationChanged")
        intent.putExtra("newConfig", newConfig)
        sendBroadcast(intent)
    }

    override fun onResume() {
        super.onResume()

        Log.d(TAG, "onResume: callAction >> ${intent.action}")

        // intent is still the one that created the activity, because onNewIntent does not replace
        // it, so a launch with the accept action reports ACTIVE on every resume.
        if (intent.action == getString(R.string.accept)) {
            sendEventToReact("ACTIVE", "Resume")
        } else {
            sendEventToReact(null, "Resume")
        }
    }

    override fun onPause() {
        super.onPause()
        sendEventToReact(null, "Pause")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check stops an older activity's destruction from clearing a newer instance
        // that another onCreate has already set.
        if (instance === this) instance = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent: ")
        // Finishing and restarting with the new intent makes it the activity's intent, so
        // getLaunchOptions and the accept check in onCreate read it. In any other call state the
        // new intent is ignored.
        if (CallManager.INSTANCE.getCallState(null) == CallEnum.Status.RINGING) {
            finish()
            startActivity(intent);
        }
    }

    /**
     * A null callState falls back to CallManager's own state, and the from argument fills both
     * appState and from. The snapshot goes to CallDetectService only while a call is active, and
     * any exception is printed and swallowed.
     */
    private fun sendEventToReact(callState: String?, from: String) {
        try {
            val activeCallList = CallManager.INSTANCE.getActiveCallList()
            val intent = Intent(this, CallDetectService::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList("activeCallList", activeCallList)
            bundle.putString("callState", callState ?: CallManager.INSTANCE.getState())
            bundle.putLong("duration", CallManager.INSTANCE.getDuration())
            bundle.putString("number", CallManager.INSTANCE.getNumber())
            bundle.putString("name", CallManager.INSTANCE.getName(this, null))
            bundle.putString("appState", from)
            bundle.putString("from", from)
            intent.putExtras(bundle)
            if (CallManager.INSTANCE.isCallActive()) {
                startService(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gathers the three notification press extras from the activity's intent into one map, leaving
     * out absent keys, and emits it as notificationClickHandle. Nothing is sent when React has no
     * current context.
     */
    fun ForegroundEmitter() {
        val mainText = intent.getStringExtra("mainOnPress")
        val pressedButton = intent.getStringExtra("buttonOnPress")
        val pressedButton2 = intent.getStringExtra("button2OnPress")
        val data = Arguments.createMap()
        if (mainText != null) data.putString(
            "main", mainText
        )
        if (pressedButton != null) data.putString(
            "button", pressedButton
        )
        if (pressedButton2 != null) data.putString(
            "button2", pressedButton2
        )
        try {
            val context = reactInstanceManager.currentReactContext
            if (context != null) {
                val emitter = context.getJSModule(
                    DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
                )
                emitter?.emit("notificationClickHandle", data)
            }
        } catch (tr: Exception) {
            Log.e("SuperLog", "Caught Exception: " + tr.message)
        }
    }

    companion object {
        const val TAG: String = "MainActivity"
        private var instance: MainActivity? = null

        @JvmStatic
        fun getInstance(): MainActivity? {
            return instance
        }
    }
}
