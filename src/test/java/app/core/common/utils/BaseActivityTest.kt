/*
 * Checks that BaseActivity applies the stored language to its own resources when it is created.
 */
package app.core.common.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    @Test
    fun screenShowsTheStoredLanguage() {
        // Language index 2 has to come out as the "ru" locale.
        PrefsHelper(RuntimeEnvironment.getApplication()).setLanguage(2)
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        assertEquals("ru", activity.resources.configuration.locales[0].language)
    }
}
