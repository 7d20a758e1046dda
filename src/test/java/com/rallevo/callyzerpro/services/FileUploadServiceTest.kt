/*
 * Runs FileUploadService as a plain worker by calling doWork directly with mocked
 * WorkerParameters. It checks the mail written to the outbox file after ErrorReporter has recorded
 * errors. The outbox is deleted before each test, so a file present after a run shows that the
 * worker sent something. Both runs must end in Result.success(), whether or not there was anything
 * to send.
 */
package com.rallevo.callyzerpro.services

import android.content.Context
import android.os.Looper
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import c.a.a.b_2
import com.rallevo.callyzerpro.Exception.ErrorReporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.mockito.Mockito.mock

@RunWith(RobolectricTestRunner::class)
class FileUploadServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun emptyOutbox() {
        // Deleting the outbox file keeps one test's mail from showing up in the next.
        b_2.outbox().delete()
    }

    private fun runWorker(): ListenableWorker.Result {
        val result = FileUploadService(context, mock(WorkerParameters::class.java)).doWork()
        // Idling the main looper after doWork lets work the worker posted there finish before the
        // outbox is read.
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun mailsTheReportedErrorsWithDeviceAndSimDetails() {
        // Two errors, one given as a message and one as an exception; both must appear in the same
        // mail.
        ErrorReporter(context, "migration failed at row 7")
        ErrorReporter(context, IllegalStateException("boom"))
        val sim: SubscriptionInfo = SubscriptionInfoBuilder.newBuilder().setId(3).setIccId("8991").setSimSlotIndex(0).buildSubscriptionInfo()
        // One active SIM with ICCID 8991, so the mail has SIM details to include.
        shadowOf(context.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(sim)

        assertEquals(ListenableWorker.Result.success(), runWorker())

        val mail = b_2.outbox().readText()
        assertTrue(mail.contains("Subject: Migration backup Error"))
        assertTrue(mail.contains("Version Name: 2.0.44"))
        // The SIM details are written as SimInfo{...} and include the ICCID.
        assertTrue(mail.contains("Sim info:=SimInfo{") && mail.contains("iccId=8991"))
        assertTrue(mail.contains("migration failed at row 7") && mail.contains("IllegalStateException: boom"))
    }

    @Test
    fun sendsNothingWithoutLog() {
        assertEquals(ListenableWorker.Result.success(), runWorker())
        // With no error recorded, nothing is written, so the outbox file is absent even though the
        // result is success.
        assertFalse(b_2.outbox().exists())
    }
}
