/*
 * Runs the in-call service under Robolectric and checks what it does as calls arrive and leave. A
 * ringing call vibrates and posts a foreground notification with Accept and Reject actions. A
 * dialing call opens the call screen instead. A removed call hands the remaining call on to
 * CallDetectService. Calls go in through add, which registers each call with the shadow service
 * before onCallAdded runs, so the service finds it in its own call list.
 */
package com.rallevo.callyzerpro

import android.app.Application
import android.content.ComponentName
import android.os.Vibrator
import android.telecom.Call
import com.rallevo.callyzerpro.broadCastReceiver.CallStateReceiver
import com.rallevo.callyzerpro.service.CallDetectService
import com.rallevo.callyzerpro.service.CallService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * setupService creates and starts the service, giving each test its own running instance.
     */
    private val service = Robolectric.setupService(CallService::class.java)

    private fun add(call: Call) {
        // Registering first means the call is already in the service's call list when onCallAdded
        // looks at it.
        shadowOf(service).addCall(call)
        service.onCallAdded(call)
    }

    @Test
    fun ringingCallPostsTheIncomingCallNotification() {
        add(testCall(Call.STATE_RINGING, "5550001"))
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("5550001", shadowOf(notification).contentText)
        assertNotNull(notification.fullScreenIntent)
        // The order is fixed: index 0 is Accept and index 1 is Reject, which the intent checks
        // below rely on.
        assertEquals(listOf("Accept", "Reject"), notification.actions.map { it.title.toString() })
        val accept = shadowOf(notification.actions[0].actionIntent)
        // Accept opens MainActivity with action "Accept", while Reject is a broadcast to
        // CallStateReceiver carrying callState DISCONNECTED.
        assertEquals(ComponentName(app, MainActivity::class.java), accept.savedIntent.component)
        assertEquals("Accept", accept.savedIntent.action)
        val reject = shadowOf(notification.actions[1].actionIntent)
        assertEquals(true, reject.isBroadcast)
        assertEquals(ComponentName(app, CallStateReceiver::class.java), reject.savedIntent.component)
        assertEquals("DISCONNECTED", reject.savedIntent.getStringExtra("callState"))
    }

    @Test
    fun aLaterRingingCallReplacesTheExtrasOfTheEarlierOne() {
        add(testCall(Call.STATE_RINGING, "5550001"))
        add(testCall(Call.STATE_RINGING, "5550009"))
        val notification = shadowOf(service).lastForegroundNotification
        // Both the full-screen intent and the Accept action carry the second caller's number, so
        // the later ringing call's extras win.
        assertEquals("5550009", shadowOf(notification.fullScreenIntent).savedIntent.getStringExtra("number"))
        assertEquals("5550009", shadowOf(notification.actions[0].actionIntent).savedIntent.getStringExtra("number"))
    }

    @Test
    fun dialingCallOpensTheCallScreen() {
        add(testCall(Call.STATE_DIALING, "5550002"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(app, MainActivity::class.java), started.component)
        assertEquals("CALL_SCREEN", started.getStringExtra("initialScreen"))
        assertEquals("DIALING", started.getStringExtra("callState"))
        assertEquals("5550002", started.getStringExtra("number"))
        // A dialing call posts no foreground notification at all.
        assertNull(shadowOf(service).lastForegroundNotification)
    }

    @Test
    fun removedCallIsHandedOnWithTheRemainingCall() {
        val active = testCall(Call.STATE_ACTIVE, "5550003")
        val ended = testCall(Call.STATE_DISCONNECTED, "5550004")
        add(active)
        add(ended)
        // Removing from the shadow first, as add does in reverse, means only the active call
        // remains when onCallRemoved runs.
        shadowOf(service).removeCall(ended)
        service.onCallRemoved(ended)
        // generateSequence drains started-service intents until nextStartedService returns null.
        // single then demands exactly one intent tagged from=removed.
        val intents = generateSequence { shadowOf(app).nextStartedService }.toList()
        val removed = intents.single { it.getStringExtra("from") == "removed" }
        assertEquals(ComponentName(app, CallDetectService::class.java), removed.component)
        assertEquals("ACTIVE", removed.getStringExtra("callState"))
        assertEquals("5550003", removed.getStringExtra("number"))
        // The ended call's callback is unregistered, so that call reports no further state changes
        // to the service.
        verify(ended).unregisterCallback(any())

        // once the system unbinds it, the destroyed service is no longer handed out
        Robolectric.buildService(CallService::class.java).create().destroy()
        assertNull(CallService.instance)
    }
}
