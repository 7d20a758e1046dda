package app.core.common.database

import app.core.common.model.CallLogEntry
import app.core.common.model.SimInfo
import com.rallevo.callyzerpro.Storage.DBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RnCallLogStoreTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun rowsWrittenAreReadBackByDBHelper() {
        val store = RnCallLogStore.getInstance(context)
        val sim = SimInfo().apply { subscriptionId = 3; number = "9876543210"; slot = 2 }
        store.saveSim(sim)
        store.insertCallLogs(arrayListOf(CallLogEntry().apply {
            name = "Ann"; number = "5550101"; callType = "Outgoing"; duration = "65"; dateTime = "2024-03-05 14:30:00"
            simSubscriptionId = "3"; statusFlag = 0; statusNote = "Call Type"
        }))

        val last = DBHelper(context).getLastCallDetails("5550101")!!.single()
        assertEquals(listOf("Ann", "5550101", "9876543210", 2, 2, "65", "2024-03-05 14:30:00", 0, "Call Type"),
            listOf(last.userName, last.phoneNumber, last.simNumber, last.simSlot, last.callType, last.duration,
                last.dateTime, last.flag, last.incompleteCallReason))
        assertEquals(1, store.rnCallLogCount)
        assertTrue(store.isSimMappingDone(listOf(sim)))
        assertFalse(store.isSimMappingDone(listOf(SimInfo().apply { subscriptionId = 4 })))
        assertFalse(DBHelper(context).isPlusFeatureActive)
    }
}
