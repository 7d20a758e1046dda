/*
 * Checks that a SIM record saved with an empty number reads back as having no number, and that
 * saving again under the same id replaces it.
 */
package app.core.common.utils

import app.core.common.model.SimInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsHelperTest {

    @Test
    fun simNumberIsMissingUntilTheRecordHasOne() {
        val prefs = PrefsHelper(RuntimeEnvironment.getApplication())
        // WelcomeActivity stores each SIM without a number; SplashActivity asks for one while this is null
        prefs.saveSimInfo(SimInfo().apply { number = ""; slot = 1 }, "8992")
        // An empty number reads back as null, not as "".
        assertNull(prefs.getSimNumber("8992"))

        // The same id "8992", so this save replaces the record.
        prefs.saveSimInfo(SimInfo().apply { number = "9876543210"; slot = 1 }, "8992")
        assertEquals("9876543210", prefs.getSimNumber("8992"))
    }
}
