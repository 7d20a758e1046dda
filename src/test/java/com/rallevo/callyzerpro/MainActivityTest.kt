/*
 * Drives MainActivity the way a notification's accept action starts it, with one ringing call
 * held, and checks the answer, the theme, the first React screen, the hand-off service and the
 * lock-screen window flags. A second plain launch with no call then checks that neither the
 * show-when-locked flag nor the keep-screen-on flag is set. The stored theme is written before
 * either launch. Arguments stays mocked for the whole block so the React root can be built.
 */
package com.rallevo.callyzerpro

import android.app.Application
import android.content.ComponentName
import android.telecom.Call
import android.telecom.VideoProfile
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import com.facebook.react.ReactRootView
import com.facebook.soloader.SoLoader
import com.rallevo.callyzerpro.Storage.AsyncStorageHelper
import com.rallevo.callyzerpro.service.CallDetectService
import com.rallevo.callyzerpro.service.NotificationService
import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun acceptActionAnswersTheRingingCallAndOpensTheCallScreen() {
        SoLoader.setInTestMode()
        // Drops the cached storage database so the theme value written next is the one the
        // activity reads; "dark" is expected to become MODE_NIGHT_YES.
        ReactDatabaseSupplier.deleteInstance()
        AsyncStorageHelper(app).setAsyncValue("theme_mode", "dark")
        val ringing = testCall(Call.STATE_RINGING, "5550006")
        holdCalls(ringing)
        val accept = NotificationService.getInstance(app).createAction(app.getString(R.string.accept))!!

        javaOnlyArguments().use {
            // The accept action's PendingIntent carries the intent that launches the activity, and
            // setup() runs it through create, start and resume before the checks.
            val activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(accept).savedIntent).setup().get()
            verify(ringing).answer(VideoProfile.STATE_AUDIO_ONLY)
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
            val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView
            assertEquals("CALL_SCREEN", root.appProperties?.getString("initialScreen"))
            // The activity passes the now-active call on to this service as ACTIVE, with from set
            // to Resume.
            val handed = shadowOf(app).nextStartedService
            assertEquals(ComponentName(app, CallDetectService::class.java), handed.component)
            assertEquals("ACTIVE" to "Resume", handed.getStringExtra("callState") to handed.getStringExtra("from"))
            assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED != 0)

            // an ordinary launch with no call stays behind the lock screen and lets the screen turn off
            holdCalls()
            val plain = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertEquals(0, plain.window.attributes.flags and (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON))
        }
    }
}
