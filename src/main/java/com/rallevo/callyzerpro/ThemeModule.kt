/*
 * Lets JavaScript ask for the system light or dark mode. The answer comes back through the same
 * onThemeChanged event that MainActivity emits on configuration changes.
 */
package com.rallevo.callyzerpro

import android.content.res.Configuration

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

class ThemeModule(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return "ThemeModule"
    }

    /**
     * Nothing is returned to the caller; the result arrives only as the event, so a listener has
     * to be registered before this call.
     */
    @ReactMethod
    fun getCurrentTheme() {
        val isDarkMode = isDarkMode()
        sendEvent(if (isDarkMode) "dark" else "light")
    }

    private fun isDarkMode(): Boolean {
        val mode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return mode == Configuration.UI_MODE_NIGHT_YES
    }

    private fun sendEvent(mode: String) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("onThemeChanged", mode)
    }
}
