/*
 * Tests the dialer bridge module method by method: SIM details from the active subscriptions,
 * number comparison, placing calls, DTMF, speaker, mute and hold through CallService, the dialer
 * role request, and the network country code. Fixtures shared by the tests are a recording React
 * context, a callback that appends its first argument to results, and the shadow TelephonyManager.
 * The argument setup is closed after each test.
 */
package com.rallevo.callyzerpro

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.telecom.Call
import android.telecom.CallAudioState
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.rallevo.callyzerpro.nativeModule.DefaultDialerModule
import com.rallevo.callyzerpro.service.CallService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.anyString
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

@RunWith(RobolectricTestRunner::class)
class DefaultDialerModuleTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Opened per test instance and closed again in close after each test.
     */
    private val arguments = javaOnlyArguments()
    private val context = RecordingReactContext(app)
    private val module = moduleOf<DefaultDialerModule>(context)
    private val results = mutableListOf<Any?>()
    /**
     * Only the first argument is kept, so results gains one entry per callback invocation.
     */
    private val callback = Callback { args -> results.add(args[0]) }
    private val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))

    @After
    fun close() = arguments.close()

    /**
     * Registers an activity whose filter matches the intent's action, default category and scheme.
     * This lets starting that intent resolve to an activity under Robolectric.
     */
    private fun handles(intent: Intent, component: ComponentName) {
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(intent.action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            intent.scheme?.let { addDataScheme(it) }
        })
    }

    @Test
    fun readsTheSimDetailsOfTheActiveSubscriptions() {
        // The subscription list is read under READ_PHONE_STATE, so the permission is granted
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(3).setIccId("8991").setSimSlotIndex(0).setCarrierName("Jio")
                .setNumber("9876543210").setCountryIso("in").buildSubscriptionInfo()
        )
        telephony.setNetworkCountryIso("in")
        // Index 0 is the only subscription set above.
        val sim = module.readSIMDetails().getMap(0)
        // country_code is derived from the network ISO "in" as its dialing code 91.
        assertEquals(listOf("Jio", "8991", "91", "9876543210"),
            listOf("sim_carrier_name", "icc_id", "country_code", "sim_number").map { sim.getString(it) })
        // sim_slot is one-based, so slot index 0 is reported as 1, while sub_id passes through as
        // 3.
        assertEquals(3 to 1, sim.getInt("sub_id") to sim.getInt("sim_slot"))
    }

    @Test
    fun comparesPhoneNumbers() {
        // Separators such as the hyphen are ignored, but a single differing digit makes the
        // numbers unequal.
        assertTrue(module.comparePhoneNumber("98765-43210", "9876543210"))
        assertFalse(module.comparePhoneNumber("9876543210", "9876543211"))
    }

    @Test
    fun callsANumberEndingInHashWithTheHashEncoded() {
        // A handler for ACTION_CALL with a tel: scheme is registered so the call intent resolves.
        handles(Intent(Intent.ACTION_CALL).setData(android.net.Uri.parse("tel:1")), ComponentName("dialer.app", "dialer.app.Call"))
        module.phoneCall("*123#")
        // Only the # is percent-encoded as %23, and the leading * is kept as is.
        assertEquals("tel:*123%23", shadowOf(app).nextStartedActivity.dataString)
        // a SIM index with no phone account: the call goes out with the vendor slot extras alone
        module.placePhoneCall("*123#", 1)
        assertEquals("tel:*123%23", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun sendsOnlyAValidDtmfToneAndOnlyDuringACall() {
        fun dtmf(tone: String) = mock(Promise::class.java).also { module.sendDtmfTone(tone, it) }
        // An empty tone and a non-DTMF character are both rejected as INVALID_TONE before any call
        // is looked up.
        verify(dtmf("")).reject(eq("INVALID_TONE"), anyString())
        verify(dtmf("a")).reject(eq("INVALID_TONE"), anyString())
        holdCalls()
        // With nothing held there is no current call, so even a valid tone is rejected with
        // NO_ACTIVE_CALL.
        verify(dtmf("5")).reject(eq("NO_ACTIVE_CALL"), anyString())
        val call = testCall(Call.STATE_ACTIVE)
        holdCalls(call)
        // For "#1" only the first character is sent: the message and the verified playDtmfTone
        // both name '#', and the tone is stopped afterwards.
        verify(dtmf("#1")).resolve("DTMF tone # sent successfully.")
        verify(call).playDtmfTone('#')
        verify(call).stopDtmfTone()
    }

    @Test
    fun togglesSpeakerMuteAndHoldThroughTheCallService() {
        // The module's speaker and mute toggles act on this service, and their effect is read back
        // from its callAudioState.
        val service = Robolectric.setupService(CallService::class.java)
        val call = testCall(Call.STATE_ACTIVE)
        holdCalls(call)
        module.toggleSpeaker(callback)
        module.toggleMute(callback)
        module.toggleHold(callback)
        assertEquals(CallAudioState.ROUTE_SPEAKER, service.callAudioState.route)
        assertTrue(service.callAudioState.isMuted)
        verify(call).hold()
        // Each of the three toggles reports true once through the shared callback.
        assertEquals(listOf(true, true, true), results)
    }

    @Test
    fun requestsTheDialerRoleAndReportsItsResult() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The role request is started for a result from the current activity, so the host is
        // resumed with one first.
        context.onHostResume(activity)
        val request = app.getSystemService(RoleManager::class.java).createRequestRoleIntent(RoleManager.ROLE_DIALER)
        // The role request intent may name no package, in which case the app's own package is used
        // when registering its handler.
        handles(request, ComponentName(request.`package` ?: app.packageName, "RequestRole"))
        module.addDefaultDialerApp(callback)
        // The request code 1003 is the one the result must come back with for the module to match
        // it to the pending callback.
        assertEquals(1003, shadowOf(activity).nextStartedActivityForResult.requestCode)
        context.onActivityResult(activity, 1003, Activity.RESULT_OK, null)
        // The result code RESULT_OK reaches the callback unchanged.
        assertEquals(listOf(Activity.RESULT_OK), results)
    }

    @Test
    fun givesTheNetworkCountryCodeAndIso() {
        telephony.setNetworkCountryIso("in")
        // The ISO "in" gives dialing code 91 and the upper-cased ISO IN, while an empty ISO yields
        // null.
        assertEquals("91", module.getDefaultCountyCode())
        assertEquals("IN", module.getCountryISO())
        telephony.setNetworkCountryIso("")
        assertNull(module.getDefaultCountyCode())
    }
}
