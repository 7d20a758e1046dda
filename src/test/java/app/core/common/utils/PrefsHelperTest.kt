package app.core.common.utils

import app.core.common.model.SimInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun simRecordIsSavedAndReadBackByIccid() {
        val prefs = PrefsHelper(context)
        prefs.saveSimInfo(SimInfo().apply { number = "9876543210"; countryCode = "91"; carrierName = "Net"; slot = 2 }, "8991")
        prefs.saveSimInfo(SimInfo().apply { number = ""; slot = 1 }, "8992")

        val sim = PrefsHelper(context).getSimInfo("8991")
        assertEquals(listOf("9876543210", "91", "Net", 2, "8991"), listOf(sim.number, sim.countryCode, sim.carrierName, sim.slot, sim.iccId))
        assertEquals("9876543210", prefs.getSimNumber("8991"))
        assertNull(prefs.getSimNumber("8992"))
        assertNull(prefs.getSimInfo("8993"))
    }

    @Test
    fun languageAndFlagsRoundTripAcrossBothNames() {
        val prefs = PrefsHelper(context)
        assertEquals(-1, prefs.language)
        assertEquals("null", prefs.savedValue)
        assertEquals("null", prefs.introShown)

        AppPreferences(context).setLanguage(2)
        prefs.setSyncStatus("1")
        prefs.setIntroShown("1")
        AppPreferences.getInstance(context).putBoolean("DARK_MODE", true)
        prefs.putInt("default_screen", 1002)

        val other = AppPreferences.getInstance(context)
        assertEquals(2, other.language)
        assertEquals("1", other.savedValue)
        assertEquals("1", other.introShown)
        assertTrue(prefs.getBoolean("DARK_MODE"))
        assertFalse(prefs.getBoolean("NEVER_ATTENDED_CALLS_SHOW"))
        assertEquals(1002, other.getInt("default_screen"))
    }
}
