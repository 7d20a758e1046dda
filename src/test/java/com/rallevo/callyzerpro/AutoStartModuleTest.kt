/*
 * Checks AutoStartModule's dialog: its message, and that its positive button reports true to the
 * JS callback and opens the battery-optimisation request for this app.
 */
package com.rallevo.callyzerpro

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import com.facebook.react.bridge.Callback
import com.rallevo.callyzerpro.nativeModule.AutoStartModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AutoStartModuleTest {

    @Test
    fun asksToIgnoreBatteryOptimisationAndCallsBack() {
        val app = RuntimeEnvironment.getApplication()
        val context = RecordingReactContext(app)
        // onHostResume hands the context a current activity, as when the app is in front.
        context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        val callback = mock(Callback::class.java)

        // The second argument appears as the dialog's message.
        moduleOf<AutoStartModule>(context).getAutoStartPermission("Permission required", "Allow auto start", "Grant", callback)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Allow auto start", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the work the click posted run before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        verify(callback).invoke(true)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.action)
        // The request names this app through a package: URI.
        assertEquals("package:com.rallevo.callyzerpro", started.dataString)
    }
}
