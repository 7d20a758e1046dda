/*
 * Loads a fake call log of four calls through CallLoader and checks what ends up in
 * CallLogRepository. The calls are put in before each test. load runs the loader and idles until
 * its callback delivers a list.
 */
package app.core.common.utils

import android.provider.CallLog.Calls
import app.core.common.database.CallLogRepository
import app.core.common.model.CallLog
import app.core.common.model.SimInfo
import com.rallevo.callyzerpro.TestCallLog
import com.rallevo.callyzerpro.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallLogLoaderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repository get() = CallLogRepository.getInstance(context)

    @Before
    fun placeCalls() {
        TestCallLog.install()
        // This call is tagged with account "8991", the key under which the test saves SIM info, so
        // it gets that SIM's number.
        TestCallLog.add(context, "5550101", Calls.INCOMING_TYPE, TestCallLog.millis("2024-03-01 09:00:00"), 65, "Ann", account = "8991")
        TestCallLog.add(context, "5550102", Calls.OUTGOING_TYPE, TestCallLog.millis("2024-03-02 10:00:00"), 30)
        // Type 99 is not one of the call log's types, so this call ends up in callLogsToFix.
        TestCallLog.add(context, "5550103", 99, TestCallLog.millis("2024-03-03 11:00:00"), 5)
        TestCallLog.add(context, "5550101", Calls.MISSED_TYPE, TestCallLog.millis("2024-03-04 12:00:00"), 0, "Ann")
    }

    private fun load(loader: CallLogLoader): List<CallLog> {
        var loaded: List<CallLog>? = null
        loader.load(object : CallLogLoader.Callback {
            override fun onDataLoaded(list: ArrayList<CallLog>) { loaded = list }
            override fun onProgress(percent: Int) {}
            // An error is thrown back rather than ignored.
            override fun onError(e: Exception) = throw e
        })
        idleUntil { loaded != null }
        return loaded!!
    }

    @Test
    fun wholeCallLogGoesIntoTheRepositoryWithCorruptCallsApart() {
        PrefsHelper(context).saveSimInfo(SimInfo().apply { number = "9876543210"; countryCode = "91"; slot = 1 }, "8991")

        // The loader's list holds all four calls, the bad one included.
        assertEquals(4, load(CallLoader(context)).size)

        // Only the three valid calls are counted; the type-99 call is kept apart.
        assertEquals(3, repository.totalCallLogCount)
        assertEquals("5550103", repository.callLogsToFix!!.single().number)
        // The last and first call dates are those of the newest and oldest valid calls.
        assertEquals("2024-03-04 12:00:00", repository.lastCallDate)
        assertEquals("2024-03-01 09:00:00", repository.firstCallDate)
        // The number's calls come newest first, so last() is the earlier, incoming call.
        val first = repository.getCallsByNumber("5550101").last() as app.core.common.model.CallLogEntry
        // The type becomes a word and the duration stays as seconds in text. Date and time are
        // split, with a 12-hour clock. The SIM number comes from the saved SIM info.
        assertEquals(listOf("Incoming", "65", "2024-03-01", "09:00 AM", "Ann", "9876543210"),
            listOf(first.callType, first.duration, first.date, first.time, first.name, first.simNumber))
    }
}
