/*
 * Checks that a filter key taken from the repository fixes which corrupt calls its pages can
 * return.
 */
package app.core.common.database

import app.core.common.model.CallLogEntry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallLogRepositoryTest {
    private val repository = CallLogRepository.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Builds an entry with an empty name and call type; its number is "555" followed by the id, so
     * id 51 gives "55551".
     */
    private fun corrupt(id: Long) = CallLogEntry().apply {
        this.id = id; number = "555$id"; name = ""; callType = ""; duration = "10"; dateTime = "2024-03-01 10:00:00"
    }

    @Test
    fun corruptCallPagesFollowTheFirstPageAndLeaveOutCallsStoredLater() {
        repository.saveCorruptCalls(ArrayList((1L..52L).map { corrupt(it) }))
        // Taken after 52 calls are stored; the call saved next comes after it.
        val key = repository.filterKey
        repository.saveCorruptCalls(arrayListOf(corrupt(53)))

        assertEquals(53, repository.corruptCallCount)
        // The key's first page holds 50 of the 52 calls, though the count already includes the
        // 53rd.
        assertEquals(50, repository.getCorruptCalls(key).size)
        // The page after the first 50 holds only ids 51 and 52; id 53 is left out.
        assertEquals(listOf("55551", "55552"), repository.getCorruptCallsPage(key, 50, 0).map { it.number })
    }
}
