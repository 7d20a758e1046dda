/*
 * Drives the first-run flow. It covers WelcomeActivity's permission slide, its handling of tel:
 * view intents and its hand-off to SplashActivity once the intro is shown. It then covers
 * SplashActivity's import of the call log and its request for a SIM's number. Each test sets
 * permissions, SIMs, preferences and call log rows before building the activity, because the
 * activity reads them during setup. Splash work partly runs off the main thread, so tests advance
 * the main looper and use nextStarted to wait for the activity it starts.
 */
package com.rallevo.callyzerpro

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.CallLog.Calls
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import app.core.common.database.CallLogRepository
import app.core.common.model.SimInfo
import app.core.common.utils.PrefsHelper
import com.rallevo.callyzerpro.activity.GetSimInfoActivity
import com.rallevo.callyzerpro.activity.MainActivity
import com.rallevo.callyzerpro.activity.SplashActivity
import com.rallevo.callyzerpro.activity.WelcomeActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WelcomeSplashTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun clear() {
        // subscriptions is held on the MainActivity class and outlives a test, so clearing it
        // keeps one test's SIM list out of the next.
        MainActivity.subscriptions = null
    }

    @Test
    fun firstSlideAsksForContactsAndMovesOnOnceGranted() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val pager = welcome.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(0, pager.currentItem)

        welcome.findViewById<Button>(R.id.btn_slide1).performClick()
        val request = shadowOf(welcome).lastRequestedPermission
        // The result callbacks below must pass this same request code, 124, for the activity to
        // handle them.
        assertEquals(124, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions)

        welcome.onRequestPermissionsResult(124, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(0, pager.currentItem)

        // The permission is granted in the shadow before the second result, so any check the
        // activity makes itself also sees it as granted.
        grant("READ_CONTACTS")
        welcome.onRequestPermissionsResult(124, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun telViewIntentCallsTheNumber() {
        // CALL_PHONE is granted first because the activity turns the view intent into an
        // ACTION_CALL for the same number and then finishes.
        grant("CALL_PHONE")
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("tel:5550100"))).setup().get()

        val call = shadowOf(welcome).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:5550100", call.dataString)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun launchAfterTheIntroOpensSplash() {
        // With the intro marked as shown, setup skips the slides and starts SplashActivity at
        // once.
        PrefsHelper(app).setIntroShown("1")
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

        assertEquals(SplashActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashImportsTheCallLogAndOpensMain() {
        grant("READ_CONTACTS", "CALL_PHONE", "READ_PHONE_STATE", "WRITE_CALL_LOG", "READ_CALL_LOG")
        sims("8991001")
        // The number is saved under the same ICCID that sims() installs. The next test leaves it
        // out and gets GetSimInfoActivity instead of MainActivity.
        PrefsHelper(app).saveSimInfo(SimInfo().apply { number = "9876543210"; countryCode = "91" }, "8991001")
        val now = System.currentTimeMillis()
        TestCallLog.install()
        // Two calls a minute apart, so both the repository count and the splash's list must come
        // to 2.
        TestCallLog.add(app, "5550100", Calls.INCOMING_TYPE, now - 60_000, 30)
        TestCallLog.add(app, "5550101", Calls.OUTGOING_TYPE, now, 5)

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000) // room to spare

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advancing 300 ms of main-looper time runs the splash's delayed posts. nextStarted then
        // waits for the start that the background import posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        assertEquals(MainActivity::class.java.name, nextStarted(splash).component!!.className)
        assertEquals(2, CallLogRepository.getInstance(app).totalCallLogCount)
        assertEquals(2, SplashActivity.callLogList.size)
    }

    @Test
    fun splashAsksForTheNumberOfASimWithoutOne() {
        grant("READ_CONTACTS", "CALL_PHONE", "READ_PHONE_STATE", "WRITE_CALL_LOG", "READ_CALL_LOG")
        sims("8991001")

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        // The SIM screen is started for a result with request code 151, so the splash waits for
        // its answer.
        val next = shadowOf(splash).nextStartedActivityForResult
        assertEquals(GetSimInfoActivity::class.java.name, next.intent.component!!.className)
        assertEquals(151, next.requestCode)
    }
}
