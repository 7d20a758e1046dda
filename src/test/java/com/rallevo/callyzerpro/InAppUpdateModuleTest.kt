/*
 * Tests how InAppUpdateModule settles its promises. checkForUpdate rejects when there is no
 * activity. completeUpdate rejects while no update manager exists yet. With an activity,
 * checkForUpdate settles from the update library's answer.
 */
package com.rallevo.callyzerpro

import android.app.Activity
import android.os.Looper
import com.facebook.react.bridge.Promise
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.anyString
import org.mockito.ArgumentMatchers.nullable
import org.mockito.Mockito.mock
import org.mockito.Mockito.timeout
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppUpdateModuleTest {
    private val context = RecordingReactContext(RuntimeEnvironment.getApplication())
    private val module = moduleOf<InAppUpdateModule>(context)

    @Test
    fun checkForUpdateRejectsWithoutActivity() {
        val promise = mock(Promise::class.java)
        module.checkForUpdate(promise)
        verify(promise).reject("ERROR", "Activity is null")
    }

    @Test
    fun completeUpdateRejectsBeforeAnyCheck() {
        val promise = mock(Promise::class.java)
        module.completeUpdate(promise)
        // The test name and message show that the update manager does not exist before any check,
        // so completeUpdate has nothing to complete.
        verify(promise).reject("ERROR", "AppUpdateManager is null")
    }

    @Test
    fun checkForUpdateSettlesFromPlayAnswer() {
        context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        val promise = mock(Promise::class.java)
        module.checkForUpdate(promise)
        // No Play Store here: the library answers with a failure, which rejects
        for (i in 1..50) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // Only the fact of rejection is checked: any code, and a message that may be null.
        verify(promise, timeout(5000)).reject(anyString(), nullable(String::class.java))
    }
}
