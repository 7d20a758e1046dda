/*
 * Drives CallUtils and ConfirmDialog on a bare activity and checks which intents they start and
 * when the callback runs.
 */
package app.core.common.utils

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CallUtilsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun press(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Idling the main looper runs whatever the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun dialWithoutThePermissionOpensTheDialer() {
        // No call permission is granted here, so dial has to fall back to the dialer screen with a
        // tel: URI.
        CallUtils.dial(activity, "5550101")
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:5550101"), dial.action to dial.data)
    }

    @Test
    fun permissionDialogLeadsToTheAppSettings() {
        CallUtils.showPermissionDialog(activity)
        press(AlertDialog.BUTTON_POSITIVE)
        // The positive button has to start the app-details settings action.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun confirmDialogCallsBackOnlyOnOk() {
        var confirmed = 0
        ConfirmDialog.show(activity, "Call?") { confirmed++ }
        // Cancelling the first dialog must not run its callback; only the second, confirmed one
        // counts, giving 1.
        press(AlertDialog.BUTTON_NEGATIVE)
        ConfirmDialog.show(activity, "Call?") { confirmed++ }
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(1, confirmed)
    }
}
