/*
 * Follows a phone-state broadcast along its chain. CallStateReceiver starts
 * CallStateForegroundService, which posts its own "Call State" notification and then starts
 * CallDetectService, whose headless JS task config carries the incoming number. A second test
 * feeds the Reject action built by NotificationService back into the receiver and checks that the
 * ringing call is rejected.
 */
package com.rallevo.callyzerpro

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.telecom.Call
import android.telephony.TelephonyManager
import com.facebook.react.bridge.WritableMap
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.rallevo.callyzerpro.broadCastReceiver.CallStateReceiver
import com.rallevo.callyzerpro.service.CallDetectService
import com.rallevo.callyzerpro.service.CallStateForegroundService
import com.rallevo.callyzerpro.service.NotificationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CallStateReceiverTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * The fixed incoming number set here is the value read back out of the task data at the end.
     */
    private fun phoneState(state: String) = Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550005")

    @Test
    fun stateChangeGoesThroughTheForegroundServiceToCallDetectService() {
        // prevCallState is static, so it is cleared first. Otherwise a state left by another test
        // could make the first RINGING look unchanged.
        CallStateReceiver.prevCallState = ""
        CallStateReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING))
        CallStateReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING))
        val forwarded = shadowOf(app).nextStartedService
        assertEquals(ComponentName(app, CallStateForegroundService::class.java), forwarded.component)
        // a non-idle state starts the service a second time at once; the unchanged state starts nothing
        assertEquals(forwarded.component, shadowOf(app).nextStartedService.component)
        assertNull(shadowOf(app).nextStartedService)

        // Building the service from the forwarded intent and running startCommand replays what the
        // system does with that intent.
        val service = Robolectric.buildService(CallStateForegroundService::class.java, forwarded).create().startCommand(0, 1).get()
        assertEquals("Call State", shadowOf(shadowOf(service).lastForegroundNotification).contentTitle)
        // The CallDetectService start appears only after the main looper is idled, so it is queued
        // there rather than done inside startCommand.
        shadowOf(Looper.getMainLooper()).idle()
        val handed = shadowOf(app).nextStartedService
        assertEquals(ComponentName(app, CallDetectService::class.java), handed.component)
        assertEquals("RINGING", handed.getStringExtra(TelephonyManager.EXTRA_STATE))

        // use closes the argument setup even when an assertion inside the block throws.
        javaOnlyArguments().use {
            val detect = Robolectric.buildService(CallDetectService::class.java).create().get()
            // getTaskConfig is not public, so it is called by reflection, and its fields are read
            // the same way.
            val task = ReflectionHelpers.callInstanceMethod<HeadlessJsTaskConfig>(detect, "getTaskConfig",
                ReflectionHelpers.ClassParameter.from(Intent::class.java, handed))
            assertEquals(CallDetectService.TASK_NAME, ReflectionHelpers.getField(task, "mTaskKey"))
            val data = ReflectionHelpers.getField<WritableMap>(task, "mData")
            assertEquals("5550005", data.getString(TelephonyManager.EXTRA_INCOMING_NUMBER))
            // mAllowedInForeground being true lets the task run while the app is in the
            // foreground.
            assertTrue(ReflectionHelpers.getField(task, "mAllowedInForeground"))
        }
    }

    @Test
    fun rejectActionOfTheNotificationRejectsTheRingingCall() {
        val ringing = testCall(Call.STATE_RINGING)
        holdCalls(ringing)
        // This is the Reject action's pending intent. Its saved intent is delivered straight to
        // onReceive, as the system would deliver the broadcast.
        val reject = NotificationService.getInstance(app).createAction(app.getString(R.string.reject))!!
        CallStateReceiver().onReceive(app, shadowOf(reject).savedIntent)
        verify(ringing).reject(false, "Rejected")
    }
}
