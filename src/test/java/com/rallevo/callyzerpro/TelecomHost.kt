/*
 * Builds mocked android.telecom calls and loads them into the shared CallManager, so code that
 * reads calls can be tested without a telecom service.
 */
package com.rallevo.callyzerpro

import android.net.Uri
import android.telecom.Call
import com.rallevo.callyzerpro.service.CallManager
import org.mockito.Mockito.doReturn
import org.mockito.Mockito.mock

/** The telecom host's part in tests: a call in the given state from the given number (API 31+: Details.state). */
fun testCall(state: Int, number: String = "5551234"): Call {
    val details = mock(Call.Details::class.java)
    // State is stubbed on both Details and Call, so code that reads either one sees the same
    // value.
    doReturn(state).`when`(details).state
    // The handle is a tel: URI whose scheme-specific part is the number, for example tel:5551234.
    doReturn(Uri.fromParts("tel", number, null)).`when`(details).handle
    val call = mock(Call::class.java)
    doReturn(details).`when`(call).details
    doReturn(state).`when`(call).state
    return call
}

/** CallManager (a process-wide singleton) holding these calls, the last one current. */
fun holdCalls(vararg calls: Call) {
    // CallManager outlives each test, so its duration is reset first. With no calls, updateCall
    // gets a null current call and an empty list.
    CallManager.INSTANCE.callDuration = 0
    CallManager.INSTANCE.updateCall(calls.lastOrNull(), calls.toMutableList())
}
