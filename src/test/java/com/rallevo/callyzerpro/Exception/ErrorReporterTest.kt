package com.rallevo.callyzerpro.Exception

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ErrorReporterTest {
    @Test
    fun reportsAreAppendedToTheLogFileThatFileUploadServiceMails() {
        val context = RuntimeEnvironment.getApplication()
        ErrorReporter(context, "total callLog is less than 5000")
        ErrorReporter(context, IllegalStateException("boom"))

        val lines = File(context.getExternalFilesDir(null), "LOGS.txt").readText()
        assertTrue(lines, lines.contains("total callLog is less than 5000") && lines.contains("IllegalStateException: boom"))
    }
}
