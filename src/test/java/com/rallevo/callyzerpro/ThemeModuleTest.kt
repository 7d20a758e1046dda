/*
 * Checks that ThemeModule.getCurrentTheme emits exactly one onThemeChanged event carrying light or
 * dark, read from the events that RecordingReactContext records. The night qualifier on the second
 * test sets the configuration to night mode, and that is the only difference between the two
 * cases.
 */
package com.rallevo.callyzerpro

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ThemeModuleTest {
    private val context = RecordingReactContext(RuntimeEnvironment.getApplication())

    @Test
    fun getCurrentThemeEmitsLight() {
        moduleOf<ThemeModule>(context).getCurrentTheme()
        assertEquals(listOf("onThemeChanged" to "light"), context.events)
    }

    @Test
    @Config(qualifiers = "night")
    fun getCurrentThemeEmitsDarkAtNight() {
        moduleOf<ThemeModule>(context).getCurrentTheme()
        assertEquals(listOf("onThemeChanged" to "dark"), context.events)
    }
}
