/*
 * Checks SmsModule.sendSms under Robolectric. Each send takes a mocked Promise, and resolved()
 * captures the single map that the module resolves it with. A successful send is read back from
 * the SmsManager shadow's last multipart message. A failing send must still resolve, not reject,
 * with success false and an error string. Only the first test registers a binder for the isms
 * service before sending.
 */
package com.rallevo.callyzerpro

import android.os.Binder
import android.telephony.SmsManager
import com.android.internal.telephony.ISms
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.rallevo.callyzerpro.nativeModule.SmsModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.Mockito.`when`
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

@RunWith(RobolectricTestRunner::class)
class SmsModuleTest {
    private val arguments = javaOnlyArguments()
    private val module = moduleOf<SmsModule>(RecordingReactContext(RuntimeEnvironment.getApplication()))

    @After
    fun close() = arguments.close()

    private fun resolved(promise: Promise): JavaOnlyMap {
        val result = ArgumentCaptor.forClass(Any::class.java)
        // verify fails the test unless resolve was called exactly once. A call to reject instead
        // would fail here too, so the failure test proves that errors come back as a resolved map.
        verify(promise).resolve(result.capture())
        return result.value as JavaOnlyMap
    }

    @Test
    fun sendSmsHandsTheMessageToSmsManager() {
        // a phone with an SMS service
        ShadowServiceManager.addBinderService("isms", ISms::class.java, mock(ISms::class.java).also { `when`(it.asBinder()).thenReturn(Binder()) })
        val promise = mock(Promise::class.java)
        module.sendSms("+15550100001", "hello", promise)

        assertTrue(resolved(promise).getBoolean("success"))
        // The multipart parameters are read even for a short text, so every message must go
        // through the multipart path. A one-word text arrives as a single part.
        val sent = shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams
        assertEquals("+15550100001", sent.destinationAddress)
        assertEquals(listOf("hello"), sent.parts)

        // longer than one SMS: sent in parts
        module.sendSms("+15550100001", "a".repeat(200), mock(Promise::class.java))
        val parts = shadowOf(SmsManager.getDefault()).lastSentMultipartTextMessageParams.parts
        // Joining the parts must give back the whole 200-character text, so the split neither
        // drops nor adds characters.
        assertEquals("a".repeat(200), parts.joinToString(""))
        assertEquals(2, parts.size)
    }

    @Test
    fun sendSmsResolvesFailureWhenSendingThrows() {
        val promise = mock(Promise::class.java)
        // An empty destination number is the failing input here, and the promise must still be
        // resolved.
        module.sendSms("", "hello", promise)

        val result = resolved(promise)
        assertFalse(result.getBoolean("success"))
        assertNotNull(result.getString("error"))
    }
}
