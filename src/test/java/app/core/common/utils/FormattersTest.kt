/*
 * Pins down how DateFormatter and DurationFormatter turn text and seconds into display text and
 * back, including what they return for bad input.
 */
package app.core.common.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class FormattersTest {
    /**
     * The database date pattern, used here as the source pattern.
     */
    private val db = "yyyy-MM-dd HH:mm:ss"

    @Test
    fun datesAreConvertedAndBadOnesGiveEmptyText() {
        // formatDate takes the source pattern, the target pattern and the text, in that order.
        assertEquals("05 Mar 2024", DateFormatter.formatDate(db, "dd MMM yyyy", "2024-03-05 14:30:00"))
        assertEquals("14:30:00", DateFormatter.formatDate("hh:mm aa", "HH:mm:ss", "02:30 PM"))
        // Unparseable text yields "" rather than an exception.
        assertEquals("", DateFormatter.formatDate(db, "dd MMM yyyy", "yesterday"))
        assertEquals("Mar 5, 2024", DateFormatter.format(RuntimeEnvironment.getApplication(), "2024-03-05 14:30:00"))
        // A null date gives "" too.
        assertEquals("", DateFormatter.format(RuntimeEnvironment.getApplication(), null))
        assertTrue(DateFormatter.isValid("hh:mm aa", "02:30 PM"))
        // Validation is strict: a day the month does not have, or trailing characters, fails.
        assertFalse(DateFormatter.isValid(AppConstants.DATE_FORMAT, "2024-02-30"))
        assertFalse(DateFormatter.isValid(AppConstants.DATE_FORMAT, "2024-02-03x"))
    }

    @Test
    fun midnightPickedInUtcIsKept() {
        val zone = TimeZone.getDefault()
        // The default zone is restored in finally, so later tests keep their own.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            // CorrutCallHistory's time "12:00 AM" parses to 0 ms here, which is still a time
            assertEquals("00:00:00", DateFormatter.formatDate("hh:mm aa", "HH:mm:ss", "12:00 AM"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun durationsAreFormattedAndParsedBack() {
        // 3723 s is 3600 + 120 + 3, so "1h 2m 3s"; leading units that are zero are left out, as
        // 125 and 7 show.
        assertEquals("1h 2m 3s", DurationFormatter.format(3723))
        assertEquals("2m 5s", DurationFormatter.format(125))
        assertEquals("7s", DurationFormatter.format(7))
        // Parsing accepts zero-padded minutes: 3600 + 0 + 5 = 3605.
        assertEquals(3605, DurationFormatter.toSeconds("1h 00m 5s"))
    }
}
