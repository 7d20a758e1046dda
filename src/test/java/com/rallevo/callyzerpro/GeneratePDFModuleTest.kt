/*
 * Tests the contact call report PDF. inputs builds the map the bridge would pass, with three
 * call-history rows, and the written file is parsed back with PdfReader so the expected texts can
 * be searched for. The report needs plusPlanActive and a current activity. Without either, the
 * promise is rejected and never resolved.
 */
package com.rallevo.callyzerpro

import android.app.Activity
import android.net.Uri
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import com.rallevo.callyzerpro.nativeModule.GeneratePDFModule
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito.mock
import org.mockito.Mockito.never
import org.mockito.Mockito.verify
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GeneratePDFModuleTest {
    private val context = RecordingReactContext(RuntimeEnvironment.getApplication())
    private val file = File(RuntimeEnvironment.getApplication().cacheDir, "report.pdf")
    /**
     * A file: uri string, and the module resolves with this same string.
     */
    private val path = Uri.fromFile(file).toString()
    private val promise = mock(Promise::class.java)

    /**
     * Extra key-value pairs are appended at the end, which is how plusPlanActive is added. Row i,
     * counting from 0, gets day i+1, time 10:1i, duration "im 5s" and amount "i.50".
     */
    private fun inputs(vararg extra: Any?): JavaOnlyMap {
        val calls = JavaOnlyArray()
        listOf("Incoming", "Outgoing", "Missed").forEachIndexed { i, type ->
            calls.pushMap(JavaOnlyMap.of("callDate", "0${i + 1}-05-2024", "callTime", "10:1$i", "duration", "${i}m 5s",
                "callType", type, "callAmount", "$i.50", "callNote", "note $i", "callTags", "tag$i"))
        }
        return JavaOnlyMap.of("path", path, "contactName", "Jane Roe", "contactNumber", "+15550100", "reportPeriod", "May 2024",
            "periodDayCount", "31", "incomingCount", "17", "incomingDuration", "1h 2m", "outgoingCount", "23",
            "outgoingDuration", "45m", "missedCount", "4", "rejectCount", "2", "totalCallCount", "46",
            "totalCallDuration", "1h 47m", "longestCallType", "Outgoing", "callHistory", calls, *extra)
    }

    private fun startActivity() = context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())

    @Test
    fun writesTheReportWithThePlusColumns() {
        startActivity()
        moduleOf<GeneratePDFModule>(context).createContactReport(inputs("plusPlanActive", true), promise)

        verify(promise).resolve(path)
        val reader = PdfReader(file.readBytes())
        // Text from every page is joined so that rows flowing onto later pages are still found.
        val text = (1..reader.numberOfPages).joinToString("\n") { PdfTextExtractor(reader).getTextFromPage(it) }
        // Amount, Call Note and Call Tags are the plus columns. The first and last rows are
        // checked, e.g. row 0 gives 0m 5s and 0.50, and row 2 gives 2m 5s.
        for (expected in listOf("Call Report For Jane Roe", "+15550100", "17", "23", "46", "1h 47m", "Amount", "Call Note",
                "Call Tags", "01-05-2024", "10:10", "0m 5s", "0.50", "note 0", "tag0", "03-05-2024", "10:12", "2m 5s", "note 2", "tag2")) {
            assertTrue(expected, text.contains(expected))
        }
    }

    @Test
    fun rejectsWithoutPlusPlanActive() {
        startActivity()
        moduleOf<GeneratePDFModule>(context).createContactReport(inputs(), promise)

        // With no plusPlanActive key the module hits a NullPointerException and passes it to
        // reject.
        verify(promise).reject(any(NullPointerException::class.java))
        verify(promise, never()).resolve(any())
    }

    @Test
    fun rejectsWithoutCurrentActivity() {
        moduleOf<GeneratePDFModule>(context).createContactReport(inputs("plusPlanActive", true), promise)

        verify(promise).reject(any(Exception::class.java))
        // With no current activity the module rejects before writing anything, so the file never
        // appears.
        assertFalse(file.exists())
    }
}
