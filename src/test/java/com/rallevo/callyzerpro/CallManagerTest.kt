/*
 * Exercises the shared CallManager singleton against mock telecom calls. Each step seeds the
 * manager through holdCalls, calls one manager operation, and then checks either which Call
 * methods it invoked or what it returned. Every test uses CallManager.INSTANCE, so calls held by
 * one step stay visible to the next, and each step re-seeds them before acting.
 */
package com.rallevo.callyzerpro

import android.telecom.Call
import com.rallevo.callyzerpro.service.CallManager
import com.rallevo.callyzerpro.utility.CallEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.doReturn
import org.mockito.Mockito.never
import org.mockito.Mockito.verify
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallManagerTest {
    /**
     * This is the process-wide instance, not a fresh one per test, so state left by an earlier
     * test stays until holdCalls replaces it.
     */
    private val manager = CallManager.INSTANCE

    @Test
    fun rejectsARingingCallAndDisconnectsEveryCallOtherwise() {
        val ringing = testCall(Call.STATE_RINGING)
        holdCalls(ringing)
        // With a ringing call present, rejectCall rejects that call with false and the text
        // "Rejected" and never disconnects it. With no ringing call, every held call is
        // disconnected instead.
        manager.rejectCall()
        verify(ringing).reject(false, "Rejected")
        verify(ringing, never()).disconnect()

        val first = testCall(Call.STATE_ACTIVE, "111")
        val second = testCall(Call.STATE_HOLDING, "222")
        holdCalls(first, second)
        manager.rejectCall()
        verify(first).disconnect()
        verify(second).disconnect()
    }

    @Test
    fun holdsAnActiveCallAndUnholdsAHeldOne() {
        val active = testCall(Call.STATE_ACTIVE)
        holdCalls(active)
        // toggleHold returns true when it put the call on hold and false when it resumed a held
        // one.
        assertTrue(manager.toggleHold())
        verify(active).hold()

        val held = testCall(Call.STATE_HOLDING)
        holdCalls(held)
        assertFalse(manager.toggleHold())
        verify(held).unhold()
    }

    @Test
    fun mergesTheHeldConferenceableCalls() {
        val held = testCall(Call.STATE_HOLDING, "111")
        val dialing = testCall(Call.STATE_DIALING, "222")
        val current = testCall(Call.STATE_ACTIVE, "333")
        // doReturn stubs the getter without invoking it on the mock. Of the two conferenceable
        // calls, only the holding one is merged and the dialing one is skipped.
        doReturn(listOf(held, dialing)).`when`(current).conferenceableCalls
        holdCalls(current)
        manager.mergeCalls()
        verify(current).conference(held)
        verify(current, never()).conference(dialing)
        // After the merge, activeCalls lists the current call followed by the call merged into it.
        assertEquals(listOf(current, held), manager.activeCalls)
    }

    @Test
    fun playsAndStopsDtmfOnTheCurrentCall() {
        val call = testCall(Call.STATE_ACTIVE)
        holdCalls(call)
        assertTrue(manager.playDtmfTone('7'))
        manager.stopDtmfTone()
        verify(call).playDtmfTone('7')
        verify(call).stopDtmfTone()
        // With no calls held there is nothing to play on, so playDtmfTone reports false.
        holdCalls()
        assertFalse(manager.playDtmfTone('7'))
    }

    @Test
    fun mapsTelecomStatesAndListsEachLiveNumberOnce() {
        val states = mapOf(
            Call.STATE_DIALING to CallEnum.Status.DIALING, Call.STATE_RINGING to CallEnum.Status.RINGING,
            Call.STATE_HOLDING to CallEnum.Status.HOLDING, Call.STATE_ACTIVE to CallEnum.Status.ACTIVE,
            Call.STATE_DISCONNECTED to CallEnum.Status.DISCONNECTED, Call.STATE_CONNECTING to CallEnum.Status.CONNECTING,
            Call.STATE_DISCONNECTING to CallEnum.Status.DISCONNECTING, Call.STATE_NEW to CallEnum.Status.UNKNOWN
        )
        // Each telecom state maps to its own status, and STATE_NEW, which has none, falls to
        // UNKNOWN.
        states.forEach { (state, status) -> assertEquals(status, manager.getCallState(testCall(state))) }

        holdCalls(testCall(Call.STATE_HOLDING, "111"), testCall(Call.STATE_DISCONNECTED, "222"),
            testCall(Call.STATE_ACTIVE, "111"), testCall(Call.STATE_RINGING, "333"))
        // getState reports RINGING because a ringing call is held, even though an active call and
        // a holding call are held too.
        assertEquals("RINGING", manager.getState())
        val list = manager.getActiveCallList()
        // The disconnected call is dropped. Number 111 is held twice and is listed once, with the
        // state of its first occurrence, HOLDING.
        assertEquals(listOf("111" to "HOLDING", "333" to "RINGING"), list.map { it.getString("number") to it.getString("callState") })
        manager.getActiveCallList()
        // Calling getActiveCallList a second time leaves callList at two entries, so the list is
        // rebuilt on each call rather than appended to.
        assertEquals(2, manager.callList.size)
    }
}
