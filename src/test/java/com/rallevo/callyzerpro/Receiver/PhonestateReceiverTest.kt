/*
 * Checks that a call which ends while another call is already stored gets imported. The receiver
 * sees OFFHOOK and then IDLE. After the delayed work runs, the store holds both calls and its last
 * call date is the new call's time.
 */
package com.rallevo.callyzerpro.Receiver

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.CallLog.Calls
import android.telephony.TelephonyManager
import app.core.common.database.CallLogRepository
import app.core.common.model.CallLog
import com.rallevo.callyzerpro.TestCallLog
import com.rallevo.callyzerpro.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhonestateReceiverTest {

    @Test
    fun endedCallIsImported() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG)
        TestCallLog.install()
        val repository = CallLogRepository.getInstance(app)
        // One call is already in the store and a later one exists only on the device, so an import
        // that adds just the newer call brings the count to 2.
        repository.saveCallLogs(arrayListOf(CallLog().apply {
            number = "+15550100001"; callType = "Incoming"; duration = "30"; dateTime = "2026-12-01 10:00:00"
        }))
        TestCallLog.add(app, "+15550100002", Calls.OUTGOING_TYPE, TestCallLog.millis("2026-12-02 09:00:00"), 42)

        val receiver = PhonestateReceiver()
        for (state in listOf(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE)) {
            receiver.onReceive(app, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state))
        }
        // Three seconds of main-looper time let the delayed work after IDLE start, and idleUntil
        // then waits for the import to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        idleUntil { repository.totalCallLogCount == 2 }
        assertEquals("2026-12-02 09:00:00", repository.lastCallDate)
    }
}
