/*
 * Checks two setup screens. The permission alert sends the user to this app's settings page and
 * closes itself once all six listed permissions are granted. The default-app screen asks for the
 * dialer role and returns RESULT_OK.
 */
package com.rallevo.callyzerpro

import android.app.Activity
import android.app.role.RoleManager
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.Settings
import android.widget.Button
import com.rallevo.callyzerpro.activity.PermissonAlertActivity
import com.rallevo.callyzerpro.activity.SetDefaultApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionDialerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun permissionAlertOpensSettingsAndLeavesOnceAllAreGranted() {
        val controller = Robolectric.buildActivity(PermissonAlertActivity::class.java).setup()
        val screen = controller.get()

        screen.findViewById<Button>(R.id.btnGoToSetting).performClick()
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        // The alert stays open while permissions are missing; the check runs again when the screen
        // returns to the foreground, so a pause and resume after granting closes it.
        assertFalse(screen.isFinishing)

        grant("READ_CONTACTS", "READ_CALL_LOG", "CALL_PHONE", "WRITE_EXTERNAL_STORAGE", "READ_PHONE_STATE", "WRITE_CALL_LOG")
        controller.pause().resume()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun setDefaultAppRequestsTheDialerRoleAndReturnsOk() {
        val request = app.getSystemService(RoleManager::class.java).createRequestRoleIntent(RoleManager.ROLE_DIALER)
        // Registering an activity for the role-request intent lets the intent resolve under
        // Robolectric, where no system activity answers it by default.
        shadowOf(app.packageManager).addResolveInfoForIntent(request,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "RoleRequest" } })
        val screen = Robolectric.buildActivity(SetDefaultApp::class.java).setup().get()

        screen.findViewById<Button>(R.id.btn_slide3).performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        // 188 is the request code the screen uses for the role request, and the result delivered
        // under that code becomes the screen's own result.
        assertEquals(188, started.requestCode)
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, started.intent.action)

        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }
}
