package app.core.common.database

import app.core.common.model.CallLog
import app.core.common.model.CallLogEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallLogRepositoryTest {
    private val repository = CallLogRepository.getInstance(RuntimeEnvironment.getApplication())

    private fun call(id: Long, number: String, type: String, duration: String, dateTime: String) = CallLogEntry().apply {
        this.id = id; this.number = number; name = ""; callType = type; this.duration = duration; this.dateTime = dateTime
    }

    @Test
    fun corruptCallsAreCountedListedInPagesAndFixed() {
        repository.saveCorruptCalls(ArrayList((1L..52L).map { call(it, "555$it", "", "10", "2024-03-01 10:00:00") }))
        val key = repository.filterKey
        repository.saveCorruptCalls(arrayListOf(call(53, "55553", "", "10", "2024-03-01 10:00:00")))

        assertEquals(53, repository.corruptCallCount)
        val firstPage = repository.getCorruptCalls(key)
        assertEquals(50, firstPage.size)
        assertEquals(listOf("55551", "55552"), repository.getCorruptCallsPage(key, 50, 0).map { it.number })

        // CorrutCallHistory's fix: the edited call is saved, then its corrupt row removed by record key
        val fixed = CallLog().apply {
            id = firstPage[0].id; name = ""; number = firstPage[0].number; callType = "Missed"; duration = "0"
            dateTime = "2024-03-01 10:00:00"; recordKey = firstPage[0].recordKey
        }
        repository.saveCallLogs(arrayListOf(fixed))
        repository.removeCorruptCalls(arrayListOf(fixed))

        assertEquals(52, repository.corruptCallCount)
        assertEquals(1, repository.getCountByType("5551", "Missed"))
        repository.clearCorruptCalls()
        assertNull(repository.callLogsToFix)
    }

    @Test
    fun numberCountsAndDurationsByType() {
        repository.saveCallLogs(arrayListOf(call(1, "5550101", "Incoming", "65", "2024-03-01 10:00:00"),
            call(2, "5550101", "Incoming", "60", "2024-03-02 10:00:00"), call(3, "5550102", "Incoming", "5", "2024-03-02 11:00:00")))

        assertEquals(2, repository.getCountByType("5550101", "Incoming"))
        assertEquals("125", repository.getDurationByType("5550101", "Incoming"))
        assertEquals("2m 5s", repository.getCallDuration("5550101", "Incoming"))
        assertEquals("0", repository.getDurationByType("5550101", "Outgoing"))
        assertEquals(listOf(2L, 1L), repository.getCallsByNumber("5550101").map { it.id })
    }
}
