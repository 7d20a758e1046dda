/*
 * Builds a PDF call report for one contact from a map sent by React Native JavaScript, writes it
 * to a content URI, and settles the promise with that URI string or an error. createContactReport
 * opens a writable file descriptor, then lays out three sections in fixed order: a summary pair of
 * tables, an analysis table and a call-history table. The private cell helpers style each cell by
 * copying border settings from its table's default cell, so all cells in one table look alike. The
 * inner page-event class draws a logo and title header in the top margin whenever a page starts.
 * Every font is a field built once per module instance from one embedded font file, so all text
 * shares it.
 */
package com.rallevo.callyzerpro.nativeModule

import android.graphics.Color
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Chunk
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Element
import com.itextpdf.text.ExceptionConverter
import com.itextpdf.text.Font
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.BaseFont
import com.itextpdf.text.pdf.PdfName
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfPageEventHelper
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.text.pdf.draw.LineSeparator
import java.io.FileOutputStream
import java.io.IOException

/**
 * Native module registered with React Native; context is kept so the report method can reach the
 * current activity's ContentResolver when it opens the output URI.
 */
class GeneratePDFModule(var context : ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    /**
     * Serves both as the module name returned to JavaScript by getName and as the log tag for the
     * debug output in the history loop.
     */
    private val TAG = "GeneratePDFModule"

    /**
     * IDENTITY_H with embedding set to true puts the font's glyphs into the PDF, so Unicode text
     * in contact names, notes or tags renders from the file itself; the font is loaded when the
     * module is constructed, so a missing asset makes construction fail.
     */
    private val baseFont  = BaseFont.createFont("/assets/fonts/Roboto-Regular.ttf", BaseFont.IDENTITY_H, true)
    /**
     * Every font below derives from baseFont; only size and weight differ, and helpers that need
     * another colour copy one of these instead of changing it.
     */
    private val titleFont = Font(baseFont, 16f, Font.BOLD)
    private val font12Bold = Font(baseFont, 12f, Font.BOLD)
    private val font10= Font(baseFont, 10f)
    private val font10Bold = Font(baseFont, 10f, Font.BOLD)

    /**
     * JavaScript looks the module up under this exact string.
     */
    override fun getName(): String {
        return TAG
    }

    /**
     * Asynchronous bridge method: it returns nothing and reports success or failure only through
     * the promise. inputParams must carry "path", the summary and analysis strings, the
     * "plusPlanActive" flag and an optional "callHistory" array of maps.
     */
    @ReactMethod
    fun createContactReport(inputParams: ReadableMap, promise: Promise){
        // Declared outside the try blocks so the URI string is still in scope when the promise is
        // resolved after the document is written.
        var filePath : String? = null
        // A val with no initializer; because both failure branches below return, the code after
        // the first try only runs once this holds a non-null descriptor, which lets it be used
        // later without null checks.
        val fileDescriptor: ParcelFileDescriptor?

        try {
            // The value is parsed with Uri.parse below, so callers pass a URI string (for example
            // a content URI) rather than a plain file-system path.
            filePath = inputParams.getString("path")

            // Open the target file for writing
            val contentResolver = context.currentActivity?.contentResolver
            // Mode "w" opens the target for writing; when there is no current activity, let is
            // skipped and the descriptor ends up null, which the next check turns into a
            // rejection.
            fileDescriptor = context.currentActivity?.let {contentResolver?.openFileDescriptor(Uri.parse(filePath), "w")}

            if(fileDescriptor == null) {
                // Returning here means no PdfWriter is ever created when the target cannot be
                // opened.
                promise.reject(Exception("File Descriptor null"))
                return
            }
        }catch (exception: Exception){
            // Any exception while parsing or opening the URI rejects the promise and ends the call
            // before any PDF work starts.
            promise.reject(exception)
            return
        }

        // Covers the whole document build; a failure rejects the promise but control still falls
        // through to close the descriptor below.
        try {
            // A4 with left, right, top and bottom margins of 36, 36, 90 and 36 points; the larger
            // top margin leaves room for the header drawn by the page event, and the 72f used for
            // table widths below equals left plus right margins, giving 595 - 72 = 523 points of
            // content width.
            var doc = Document(
                PageSize.A4,
                36f,
                36f,
                90f,
                36f
            )

            // The writer must exist and the page event must be set before doc.open, otherwise the
            // first page would start without the header.
            val pdfWriter = PdfWriter.getInstance(doc, FileOutputStream(fileDescriptor.fileDescriptor))
            // The header title comes from contactName; if that key is missing, Kotlin's string
            // template prints the word null in the title.
            pdfWriter.pageEvent = HeaderFooterPageEvent("Call Report For ${inputParams.getString("contactName")}")

            // Opening the document fires onOpenDocument and onStartPage for the first page, so
            // header errors surface here and land in the catch below.
            doc.open()
            // ---------------------------------------------------------------------------------------------------
            val summaryTitle = Paragraph("Summary", titleFont)
            summaryTitle.alignment = Element.ALIGN_CENTER

            // Add the paragraphs to the document
            doc.add(summaryTitle)
            doc.add(Phrase(""))

            // Two-column layout table holding the left and right summary tables side by side; its
            // default cell has no border, so the nested tables, which addCell wraps in a copy of
            // the default cell, show no outer frame.
            val mainTable = PdfPTable(2)
            mainTable.setWidthPercentage(100f)
            // With a locked width the absolute 523-point width is used and the 100 percent setting
            // has no effect on layout.
            mainTable.setTotalWidth(PageSize.A4.width- 72f)
            mainTable.isLockedWidth = true
            mainTable.defaultCell.border = Rectangle.NO_BORDER

            val leftTable = PdfPTable(1)
            // Each nested table gets half the main width minus 10 points: 523 / 2 - 10 = 251.5
            // points, leaving a gap between the two columns.
            leftTable.setTotalWidth((mainTable.totalWidth/2)-10f)
            leftTable.isLockedWidth = true
            // Left column stacks three single-column rows: phone number, a 10-point spacer, then
            // the duration block.
            createPeriodTableCell(leftTable, "Phone Number :", inputParams.getString("contactNumber").toString())
            val space = PdfPCell()
            space.fixedHeight = 10f
            space.border = Rectangle.NO_BORDER
            leftTable.addCell(space)
            // The value has two lines, the report period and then the day count, for example a
            // period string followed by " 7 day(s)".
            createPeriodTableCell(leftTable, "Duration :", "${inputParams.getString("reportPeriod")}\n ${inputParams.getString("periodDayCount")} day(s)")
            mainTable.addCell(leftTable)

            val rightTable = PdfPTable(3)
            // Relative widths 2 : 1.3 : 2.4 split 251.5 points into about 88.2, 57.4 and 105.9
            // points for type, count and duration.
            rightTable.setWidths(floatArrayOf(2.0f,1.3f, 2.4f))
            rightTable.setTotalWidth((mainTable.totalWidth/2)-10f)
            rightTable.isLockedWidth = true
            // These default-cell settings are the template that createCell, tableHeaderCell and
            // tableCellWithImage copy into every cell they add.
            rightTable.defaultCell.borderColor = BaseColor(Color.parseColor("#dee2e6"))
            rightTable.defaultCell.borderWidth = 1f

            // Cells fill rows left to right, so each row below must add exactly three cells in
            // this order or every later cell shifts column.
            tableHeaderCell(rightTable, "Call Type", Element.ALIGN_LEFT)
            tableHeaderCell(rightTable, "Count", Element.ALIGN_LEFT)
            tableHeaderCell(rightTable, "Duration", Element.ALIGN_LEFT)

            // getString returns null for a missing key and Kotlin's toString on null yields the
            // text null, so absent counts or durations print as "null" instead of failing.
            tableCellWithImage(rightTable, "Incoming", Element.ALIGN_LEFT, callTypeImage("Incoming"))
            createCell(rightTable, inputParams.getString("incomingCount").toString(), Element.ALIGN_LEFT, font10)
            createCell(rightTable, inputParams.getString("incomingDuration").toString(), Element.ALIGN_LEFT, font10)

            tableCellWithImage(rightTable, "Outgoing", Element.ALIGN_LEFT,  callTypeImage("Outgoing"))
            createCell(rightTable, inputParams.getString("outgoingCount").toString(), Element.ALIGN_LEFT, font10)
            createCell(rightTable, inputParams.getString("outgoingDuration").toString(), Element.ALIGN_LEFT, font10)

            tableCellWithImage(rightTable, "Missed", Element.ALIGN_LEFT, callTypeImage("Missed"))
            createCell(rightTable, inputParams.getString("missedCount").toString(), Element.ALIGN_LEFT, font10)
            // Missed and rejected calls have no duration field; the dash keeps the row at three
            // cells.
            createCell(rightTable, "-", Element.ALIGN_LEFT, font10)

            tableCellWithImage(rightTable, "Rejected", Element.ALIGN_LEFT, callTypeImage("Rejected"))
            createCell(rightTable, inputParams.getString("rejectCount").toString(), Element.ALIGN_LEFT, font10)
            createCell(rightTable, "-", Element.ALIGN_LEFT, font10)

            // total
            createCell(rightTable, "Total", Element.ALIGN_LEFT, font12Bold)
            // Totals are printed as received from the caller; nothing here sums the per-type
            // counts or durations.
            createCell(rightTable, inputParams.getString("totalCallCount").toString(), Element.ALIGN_LEFT, font12Bold)
            createCell(rightTable, inputParams.getString("totalCallDuration").toString(), Element.ALIGN_LEFT, font12Bold)

            mainTable.addCell(rightTable)

            // Add the main table to the document
            doc.add(mainTable)

            // ---------------------------------------------------------------------------------------------------
            // call analysis

            doc.add(Phrase("\n"))

            // Second section title, separated from the summary by the newline phrase added just
            // before.
            val analysisTitle = Paragraph("Mobile Call Analysis", titleFont)
            analysisTitle.alignment = Element.ALIGN_CENTER
            // Add the paragraphs to the document
            doc.add(analysisTitle)
            doc.add(Phrase(""))

            var analysisTable : PdfPTable
            analysisTable = PdfPTable(3)
            analysisTable.setWidthPercentage(100f)
            analysisTable.setTotalWidth(PageSize.A4.width- 72f)
            // Widths 1 : 0.6 : 1 over 523 points give about 201.2, 120.7 and 201.2 points: a
            // section label, a field label and a value.
            analysisTable.setWidths(floatArrayOf(1f,0.6f,1f))
            analysisTable.isLockedWidth = true
            analysisTable.defaultCell.borderColor = BaseColor(Color.parseColor("#dee2e6"))
            analysisTable.defaultCell.borderWidth = 1f

            // longest call
            analysisTableLeftCell(analysisTable, "Longest Call", 3)
            // The "Longest Call" label spans three rows, so exactly three label/value pairs must
            // follow to fill columns two and three before the next section label.
            createCell(analysisTable, "Date:", Element.ALIGN_LEFT, font10Bold)
            createCell(analysisTable, inputParams.getString("longestCallDate").toString(), Element.ALIGN_LEFT, font10)
            createCell(analysisTable, "Call Type:", Element.ALIGN_LEFT, font10Bold)
            // A dash means there is no longest call to show, so it is printed as plain text; any
            // other value is drawn with an icon and colour chosen by the same string.
            if(inputParams.getString("longestCallType") == "-") {
                createCell(analysisTable, inputParams.getString("longestCallType").toString(), Element.ALIGN_LEFT, font10)
            } else {
                tableCellWithImage(analysisTable, inputParams.getString("longestCallType").toString(), Element.ALIGN_LEFT, callTypeImage(inputParams.getString("longestCallType").toString()))
            }
            createCell(analysisTable, "Duration:", Element.ALIGN_LEFT, font10Bold)
            createCell(analysisTable, inputParams.getString("longestCallDuration").toString(), Element.ALIGN_LEFT, font10)

            // average call duration
            analysisTableLeftCell(analysisTable, "Average Call Duration", 4)
            // Four label/value pairs fill the four rows spanned by the "Average Call Duration"
            // label.
            createCell(analysisTable, "Per Call:", Element.ALIGN_LEFT, font10Bold)
            createCell(analysisTable, inputParams.getString("avgPerCall").toString(), Element.ALIGN_LEFT, font10)
            createCell(analysisTable, "Per Day:", Element.ALIGN_LEFT, font10Bold)
            createCell(analysisTable, inputParams.getString("avgPerDay").toString(), Element.ALIGN_LEFT, font10)
            createCell(analysisTable, "Per Incoming Call:", Element.ALIGN_LEFT, font10Bold)
            createCell(analysisTable, inputParams.getString("avgPerInCall").toString(), Element.ALIGN_LEFT, font10)
            createCell(analysisTable, "Per Outgoing Call:", Element.ALIGN_LEFT, font10Bold)
            createCell(analysisTable, inputParams.getString("avgPerOutCall").toString(), Element.ALIGN_LEFT, font10)

            // day frequently talked
            analysisTableLeftCell(analysisTable, "Day Frequently Talked", 2)
            // Two pairs match the rowspan of 2 given to "Day Frequently Talked".
            createCell(analysisTable, "Date:", Element.ALIGN_LEFT, font10Bold)
            createCell(analysisTable, inputParams.getString("frequentTalkDay").toString(), Element.ALIGN_LEFT, font10)
            createCell(analysisTable, "No of Calls:", Element.ALIGN_LEFT, font10Bold)
            createCell(analysisTable, inputParams.getString("frequentCallDetail").toString(), Element.ALIGN_LEFT, font10)

            doc.add(analysisTable)

            // ---------------------------------------------------------------------------------------------------
            // call history
            doc.add(Phrase("\n"))
            val historyTitle = Paragraph("Call History", titleFont)
            historyTitle.alignment = Element.ALIGN_CENTER
            doc.add(historyTitle)
            doc.add(Phrase(""))

            //check plus plan active or not
            val callHistoryTable = if (inputParams.getBoolean("plusPlanActive")) {
                // Seven columns add amount, note and tags; the flag is read again for the headers
                // and for each row, and all reads must agree so rows stay aligned with the column
                // count.
                PdfPTable(7)
            } else {
                PdfPTable(4)
            }
            callHistoryTable.paddingTop = 10f
            // No setWidths call, so columns share the width equally: 523 / 7 is about 74.7 points
            // each with the plan, 523 / 4 = 130.75 without.
            callHistoryTable.totalWidth = (PageSize.A4.width- 72f)
            callHistoryTable.isLockedWidth = true
            callHistoryTable.defaultCell.borderColor = BaseColor(Color.parseColor("#dee2e6"))
            callHistoryTable.defaultCell.borderWidth = 1f
            // The first four headers are always present; the three extra headers are added only
            // under the same flag that chose seven columns.
            tableHeaderCell(callHistoryTable, "Date", Element.ALIGN_CENTER)
            tableHeaderCell(callHistoryTable, "Time", Element.ALIGN_CENTER)
            tableHeaderCell(callHistoryTable, "Duration", Element.ALIGN_CENTER)
            tableHeaderCell(callHistoryTable, "Call Type", Element.ALIGN_CENTER)
            if (inputParams.getBoolean("plusPlanActive")) {
                tableHeaderCell(callHistoryTable, "Amount", Element.ALIGN_CENTER)
                tableHeaderCell(callHistoryTable, "Call Note", Element.ALIGN_CENTER)
                tableHeaderCell(callHistoryTable, "Call Tags", Element.ALIGN_CENTER)
            }
            // When the array is missing or empty the table, headers included, is never added, so
            // the section shows only its title.
            val callHistoryArray = inputParams.getArray("callHistory")
            if(callHistoryArray != null){
                if(callHistoryArray.size() > 0){
                    for(i in 0 until callHistoryArray.size()){
                        // Each element is read as a map with the keys used below.
                        val item = callHistoryArray.getMap(i)

                        // Logs every key and value of every history row at debug level before the
                        // row is written.
                        for (entry in item.toHashMap().entries) {
                            val key = entry.key
                            val value = entry.value
                            Log.d(TAG, "createContactReport: $key = $value")
                        }

                        // Each row adds four cells, or seven with the plan flag, matching the
                        // header row exactly.
                        createCell(callHistoryTable, item.getString("callDate").toString(), Element.ALIGN_CENTER, font10)
                        createCell(callHistoryTable, item.getString("callTime").toString(), Element.ALIGN_CENTER, font10)
                        createCell(callHistoryTable, item.getString("duration").toString(), Element.ALIGN_CENTER, font10)
                        createCell(callHistoryTable, item.getString("callType").toString(), Element.ALIGN_CENTER, font10)
                        if (inputParams.getBoolean("plusPlanActive")) {
                            createCell(callHistoryTable, item.getString("callAmount").toString(), Element.ALIGN_CENTER, font10)
                            createCell(callHistoryTable, item.getString("callNote").toString(), Element.ALIGN_CENTER, font10)
                            createCell(callHistoryTable, item.getString("callTags").toString(), Element.ALIGN_CENTER, font10)
                        }
                    }
                    // Added once after all rows are built; iText splits it across pages as needed,
                    // and since no header rows are declared, the headings appear only at the top
                    // of the first part.
                    doc.add(callHistoryTable)
                    // ---------------------------------------------------------------------------------------------------
                }
            }

            // Close the document and writer
            doc.close()
            pdfWriter.close()
            // Resolves with the same URI string the caller passed in, before the descriptor is
            // closed below.
            promise.resolve(filePath)
        }catch (exception: Exception){
           // The stack trace is printed and the build error rejects the promise; unless rejecting
           // throws, control then falls through to close the descriptor.
           try {
               exception.printStackTrace()
               promise.reject(exception)
           }catch (e: Exception){
               promise.reject(e)
               return
           }
        }

        try {
            // Runs after both a successful build and a failed one, so the descriptor opened above
            // is released either way.
            fileDescriptor.close() // closing the open connection
        }catch (exception: Exception){
            // A failure while closing is reported through the same promise.
            promise.reject(exception)
        }
    }

    /**
     * Adds one text cell; a PdfPCell built directly does not take the table's default-cell style,
     * so border, width and colour are copied from it by hand. minimumHeight lets the cell grow
     * beyond 25 points for long or multi-line text.
     */
    private fun createCell(cellHolder: PdfPTable, text: String, alignment: Int, font: Font){
        val cell = PdfPCell(Paragraph(text, font)) //Created the PdfPCell
        cell.minimumHeight = 25f
        cell.border = cellHolder.defaultCell.border
        cell.borderWidth = cellHolder.defaultCell.borderWidth
        cell.borderColor = cellHolder.defaultCell.borderColor
        cell.horizontalAlignment = alignment //Set the cell alignment
        cell.paddingLeft = 5f
        cell.paddingBottom = 5f
        cell.verticalAlignment = Element.ALIGN_MIDDLE
        cellHolder.addCell(cell)
    }

    /**
     * Header cell in bold 12-point text on a light grey background; unlike createCell it uses
     * fixedHeight, so the row stays exactly 25 points and text that needs more room is cut off
     * rather than wrapped into a taller row.
     */
    private fun tableHeaderCell(cellHolder: PdfPTable, text: String, alignment: Int){
        val headerCell = PdfPCell(Paragraph(text, font12Bold)) //Created the PdfPCell
        headerCell.fixedHeight = 25f
        headerCell.border = cellHolder.defaultCell.border
        headerCell.borderWidth = cellHolder.defaultCell.borderWidth
        headerCell.borderColor = cellHolder.defaultCell.borderColor
        headerCell.horizontalAlignment = alignment //Set the cell alignment
        headerCell.verticalAlignment = Element.ALIGN_MIDDLE
        headerCell.paddingLeft = 5f
        headerCell.paddingTop = 0f
        headerCell.backgroundColor = BaseColor(Color.parseColor("#F8F8F8")) //Set the backgorund color of the cell.
        cellHolder.addCell(headerCell)
    }

    /**
     * Borderless grey block with a bold key on one line and its value under it; the paragraph is
     * added with addElement, so the cell works in composite mode and the paragraph's own centre
     * alignment places the text.
     */
    private fun createPeriodTableCell(cellHolder: PdfPTable, key: String, value: String){
        val cell = PdfPCell()
        cell.backgroundColor = BaseColor(Color.parseColor("#F8F8F8")) //Set the backgorund color of the cell.
        cell.border = Rectangle.NO_BORDER
        cell.paddingTop = 10f
        cell.paddingBottom = 20f

        val paragraph = Paragraph()
        paragraph.alignment = Element.ALIGN_CENTER

        // The trailing newline ends the key line so the value chunk starts on the next line.
        val keyChunk = Chunk("$key\n", font12Bold)
        val valueChunk = Chunk(value, font10)

        paragraph.add(keyChunk)
        paragraph.add(valueChunk)
        cell.addElement(paragraph)

        cellHolder.addCell(cell)
    }

    /**
     * Draws an 8-point icon followed by coloured text; the colour is looked up from the same text,
     * so text is expected to be one of the four call-type names that callTypeTextColor maps.
     */
    private fun tableCellWithImage(cellHolder: PdfPTable, text: String, alignment: Int, imageAsString: String){
        // Copies font10 so setting the colour does not change the shared field used by every plain
        // cell.
        val textFont = Font(font10)
        textFont.color = BaseColor(Color.parseColor(callTypeTextColor(text)))

        val paragraph = Paragraph()
        val cell = PdfPCell()

        // Decodes the Base64 string to image bytes, and Image.getInstance reads the image format
        // from those bytes.
        val image = Image.getInstance(Base64.decode(imageAsString, Base64.DEFAULT))
        // Scales to fit inside an 8 by 8 point box, keeping the aspect ratio, so the icon matches
        // the 10-point text height.
        image.scaleToFit(8f, 8f)

        paragraph.font = textFont
        // Zero offsets keep the icon inline on the text baseline.
        paragraph.add(Chunk(image, 0f, 0f))
        // The leading space separates the icon from the label.
        paragraph.add(" $text")

        cell.addElement(paragraph)

        cell.fixedHeight = 25f
        cell.border = cellHolder.defaultCell.border
        cell.borderWidth = cellHolder.defaultCell.borderWidth
        cell.borderColor = cellHolder.defaultCell.borderColor
        cell.horizontalAlignment = alignment //Set the cell alignment
        cell.verticalAlignment = Element.ALIGN_MIDDLE
        cell.paddingLeft = 5f
        cellHolder.addCell(cell)
    }

    /**
     * Section label for the analysis table, drawn in orange bold text; rowspan makes it occupy the
     * first column for that many rows, and the caller must then add exactly rowspan label/value
     * pairs.
     */
    private fun analysisTableLeftCell(cellHolder: PdfPTable, text: String, rowspan: Int){
        val leftFont = Font(font12Bold)
        // Colour is set on a copy so font12Bold stays black for headers and totals.
        leftFont.color = BaseColor(Color.parseColor("#e09305"))

        val leftCell = PdfPCell(Paragraph(text, leftFont)) //Created the PdfPCell
        leftCell.fixedHeight = 25f
        leftCell.border = cellHolder.defaultCell.border
        leftCell.borderWidth = cellHolder.defaultCell.borderWidth
        leftCell.borderColor = cellHolder.defaultCell.borderColor
        leftCell.paddingLeft = 5f
        leftCell.rowspan = rowspan
        cellHolder.addCell(leftCell)
    }

    /**
     * Maps a call-type name to an embedded Base64 icon image; any other name yields an empty
     * string.
     */
    private fun callTypeImage(callType: String): String {
        return when (callType) {
            "Missed" -> "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAACXBIWXMAABYlAAAWJQFJUiTwAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAALySURBVHgBxVfbddpAEJ2VxHcowe4AKohim+/gCowrAFcAVBCoILgC7G+wQwehA1MC+bYeuTO7ChJo9QCdkzlnOWIfM3fnvUT/mRQ1RHGvNxSGq9W8dK/vX5HrjikMpw41RXE8wJjFd3djKhPeav0ipQbkOL6XWmiT5/EtRobhCyNUm82OqlAQ3ONWzHgCEKTW66lVeBxf4e9Uvb8vDhpw3R/4nWCRZDBCz/tJFUmAhuE3nN0xn2NNnAhfryc8LwDim5uBCOTDYdjFuMb0FsMHo1FFDFYQNuFyRjb0eh+yGATXicpxqAMN/MbnHvPdyqagf07G5riCnWfg3c8TLhqQ2/NiHC/SQvDNGmA7tuuY4kQTUTSyCRcAQPldn1LPJ4z4gFZnLVMcuGeCLM7dImpiCoJt3gasP5qvsURKBcrYXKm5zTE1AKIONu2gtn2u/PV6AwasnTZu1Kc6wlntq9WoKDqqJiKtPqX2tYQbmxeFKJtgZw7YmeoQ3YPJtq7whGwgHDNBmPBzObvuyNy+OCt63rLI23NB3N722QSvZt23sE4cz3p7Q+wnTzbhOSAWrFElnu26H7ghmUSUsTM0wwzHRTe7hBwRyKGiE87yZEcQLMzXGCp7oIbJMUJmqYSTCRNRWRQ96T9q0TQIxwjZF8UqyuaMdFpuHESmI8oUEQA5rukpf5AGRL29PVOTAC4FIQ7davVhMskZVSpobk9YCwRCj3SIfiXdTemw5QTHHRW6HqoL4AwQqYVYR5RSiZ9s4OSPNm0UdsWlIPQ63/oLxh/ceJZqaNJnObdwHpnVAlAFROn5rKZYG/fpZFdaDcuazdLznD2RYZM8c9xdVSrHF4PQ57tSUY9qTuWHyaUg6FDU6CwAFhBL8ZESklKvX0Pt497zrLdhxjE53qNog3ZtjvZrm9rDxa0DsEPs0a0cC//8HKWd8OzHqSnjEzAdZhYYkGxIdVlse25ozgnDCkD48eFjPEBQR9ScAImiLeZfcesXW9P7F+NAFyf7X805AAAAAElFTkSuQmCC"
            "Rejected" -> "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAACXBIWXMAABYlAAAWJQFJUiTwAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAPCSURBVHgB5VdNbtNQEJ6kgQUgke5YuicgOQGuxIId5QQkJ2gjkVYVi6QLVDUtSnsC0hO07FggJd2xa25QHyEskCj9Md/nN488u89OUMOKkRzbz/Nmvvl9k5L8A+qKVB+LrOOxgSvQ5XEJ15XIzrZIZHmXZMF0IPL2ocgXPL6i0luR41jkDMqf4X2tDFAvRS6/inwjf8knZFckrIh08LGGzVUsja5Fmi7yHOXr4D/EYwT+1Sw/5AaQ+wmPIWQ33gFcyWcBhAx8CmBNa8so8IEOHoicK2CxCny8+yJD3GoAs1J2P+zBRVY57kc/RJZhyQped7gG5j42d3xCobxD5bjqeB1TDo3x8dKbuFV/iWyUfBbA0p2tJJdSqPneUQF07yjz/Ry3SRvf+pBxrVbmeUK9EJSzFmDDaVY5qW3WWnyu+L1QA/AzMUwT8KwWeUJ5pwDAuMb7pbrbR5VpbtRkBs0DguTmQJI877EhT+hP5cmhCMJezAtCeccugAl/+gVKtISY4aeez4xzuDttPLkglIelmAKQWI7MDLOSuwB1oPVLS688YaqY8pxYkEUg8DyE8gnluADO1LrQKu0hg6n4icgFNja4yddgrJLYJGnIDPd5IjblRwpibcl/ynDfKGZpsJSWtZQuZBqSERVsFuSIytkQUyVJB7WVoTGn2ye3Rs5ADU5tpsLA1rlT++O2aTBzkbZc7n0u04qJcB2juR12Nd98AKzCkdNQEi/QfZs5Lfo+lGrFNpHEZHPoxJVI+/3iMrw/gJZRfqRgkm6nVo/EeONEFkzl7ILrhT2TUPbwiMRkeF8WSN554MCcirSWZVdnufTMwcIqYRi67YKWTdJE5FTEFj/xTUO5AEj7xvVsnREE1RmenukFthsOME61Wk5GWyJYuHYY380ZlmBzy+mk5TwAFeP+SExZDpmAmg/saEzOBtbPP2QOpl1zwg11NjjiPKEzAlt1Fd9ObGjVkHxSNybnNq4x2yktzqwn3rDutb2EyjcdRSL+maIQgAdEatZzBSqxS9IjUdtMUncI+XUYm9xIek1ZZtC2KhUNB8H0zLidDCk6stmJJwkHFHzOk7c0HXZC/swE4ILQYzhgIvKQone2jbUNjTXLldk+yJPlzBRJ8s4MQZYyh00q/nPuZx/hMDrArNj8awAk57Bxxyyelsc3uOeB+QjgKMOuzgL11HG8QCCkKDZ/xSIo/I44PxWTHyE/Yu2N7QX3AmCpi3A8Mn+7XlNJnH9oRbiabWekXwiALGknDG6cJoX3EWaBcdfTOf9v+g2T9WV9cEnyiAAAAABJRU5ErkJggg=="
            "Outgoing" -> "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAACXBIWXMAABYlAAAWJQFJUiTwAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAALSSURBVHgB3VddchJBEP5ms6Jv4g3gBvEE4gmMjxpTgROEnAD2BMIJQipl8og5gXgCuYF7BHwUDOs3PbMLuww/A0tZZVd1scv0zPdNT3dPL/CPReHIknzBFX9OnYNTRCGOLw3qmXPkBN8zDyQ3qOIF2T6hLX8ofNUMVQsxDhSuXZOHkL8KQ2pV3p/QCjKrCj5jju7SvCae4wYlSLaJgOsZ8HE6JgR4Tk0BBA1P8Boz1MUoQSO5tx45QMQDFXzjY42bjPjbzxGgdOzbW/UBMRlP+NYys9HJXFgCuLrIeRmB3X2NOtDg6YA6pwcM2+q+R7ENXAhQ38nTHLfFQTsh3ucoNoJPGeB6c88wUvTAD+g8neKVdX1+oTumUSALTWhTd9l4gRckgCkS8bqFOXlED2jvVBmgZygRPCWwXRQpaAk3794XPCUQA+uj3GZAkxQmJDIuE9wQUCby5axdEmbBFy1nyYpUWOE8wQ2BOR7tc8NpkZbNZP3u7fgt9doH3BCYYSDuDXAl98HqwvFGginPT+hphacEEv2JlEZdcIYrFiEJGqod1oJLlCwmC/4Ic1NwHmxZtiLnTtfKS4LBMUiYtR9QY1H6SU2KJGT8Dl0Z0/o/kVAuEswMk88BujyCqEhCx4Od3VQfF3eIBHGF1VIxrn5jvEsz4+wJPUlcs7MZM1jfSDelskyKoWvHuQ1iHwLeJPLSZ7BWufKlRRjRG6113tjYFW8lYcbbBHzJlX7RppdWy9xcSBmPeFw9LwK7kNg6P39c2hvvl2/erbeh7IitGvSZsml1ZcfG+RdCoA5bZ4rd1U7X8cEk9Pwpm91Eqm7Dm0AZJADHPeNDwEniHsNdOma56nWvYFI013vu9W1YiPCYOqL2pZNObXRRCtnuBfJtaFo5fWXP0F4Owr0/Ti1A1wIsxDY4BKstjAUwcl3XB38dW280CKILz2mhEmqPPOo2fF3T+xffwFdDrnDjcQAAAABJRU5ErkJggg=="
            "Incoming" -> "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAACXBIWXMAABYlAAAWJQFJUiTwAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAMkSURBVHgBxVdNTttAFP7GdhBd1UdIbwBqQeqKcILSE5BIrSrURdoTJOy6a1gh2kqkJwBOQHZdAGp6guYIdBdw7On3xjZyHCe2g1GeZGXsmTfvm/fzzQuwYlFYkXy7RlspuDZWIN9v0NHAFz71Bw+c/oY7CdAOND7JO9Gd+/c4PHiNESoUMU4bXQ5HgYddJ57wfHwloiaHt/KuNZp2DXUOd1GRpI3L4SyZOL5BMzIuE5trNl5wPOS3xslV6JGnMC7fDQBLoyO/8URrE7cMR8toKnSOfxlPVG7c2JbTQ5JBoZ+c+LiNIZUOOXQZitM8I5JDx1fopsEuMm4A2BpvZOAH+Jne9GArVCwSinsfDYvegmMOVMi4ASClIIN1B8OsjbnBQyjklJgjgZqeK2LcAOCzwc1N3LMW0AuDIPSOO/awhwJS1LiIU2A/2JZUJUvTygaZFIZhn8brRYyb9bIQen6WS1LF/KC87DClpC5r49DlVRABhwiZwY2sBaoWJZ8uxYouN760avgrD3n/ct5CZ6JxYStjXJ5BegFP7wpfB1h8+nUL53cBdjInA/yZp+c8c9BnCXWIuM0s780ko+apwxujkQUwlkivhZJiiSLjdcSxy/vgbGbFBH2zkGX44xr7qFgMFZMDeogIR0ooucDEXeOzjH2gXzUIA8B4wTO33kjqNw3iwxZ6ES1XDmKqI5KSYdZKxtbp8u77l6HRh3lyvaFbCjuZ5rtXs/T9KACPBSFUPQ6wR34Xjw6LlG1mT1gGhOSHlKhjYSfqpuI7YUQKPzzYDpO4FIDSIBLCRD7SAYnICvOEBga+h9Y8byzsinNBcN4wpcJzWv6nPfRiQ0ldSJvHJJZkLgWgCIhc/YSnxBs1G2+TZGflbSAnWlSiufpsaqgvPabhGbLuVHeVC6ASENRno7uJsONulAZQBYjxOLubKgwgC8TJNc6KdMxy1Ud55DIMU+S11H/DVIaP2FEPeJEdSScdrzGkNMGG3LJ8Na2ctHbrrJpkEi7951QM3PnocoN2amoU/dYT35YvwzwxIVhDQ2nsK2lwIybUIZChVriQZmVe0/sfBBGuHsGcgNcAAAAASUVORK5CYII="
            else -> ""
        }
    }

    /**
     * Returns a hex colour string for Color.parseColor for each of the four call types; any other
     * name yields an empty string.
     */
    private fun callTypeTextColor(callType: String): String {
        return when (callType) {
            "Missed" -> "#FF4444"
            "Rejected" -> "#8B0000"
            "Outgoing" -> "#FFA500"
            "Incoming" -> "#99CC00"
            else -> ""
        }
    }

    /**
     * Inner class so it can use the outer module's font12Bold; one instance is attached to the
     * writer and receives iText's page callbacks for the whole document.
     */
    inner class HeaderFooterPageEvent(private val pdfTitle: String) : PdfPageEventHelper() {

        /**
         * Builds a 30 by 16 point template and an image wrapping it marked as an artifact; a
         * DocumentException is wrapped in iText's unchecked ExceptionConverter so it propagates
         * out of doc.open.
         */
        override fun onOpenDocument(writer: PdfWriter, document: Document) {
            val template = writer.directContent.createTemplate(30f, 16f)
            try {
                val templateImage = Image.getInstance(template)
                templateImage.role = PdfName.ARTIFACT

            } catch (de: DocumentException) {
                throw ExceptionConverter(de)
            }
        }

        /**
         * iText calls this at the start of every page, including the first one after open, so each
         * page gets the header.
         */
        override fun onStartPage(writer: PdfWriter, document: Document) {
            addHeader(writer)
        }

        /**
         * Draws the header at an absolute position on the page's direct content, outside the
         * normal flow of elements, so it never moves body content down.
         */
        private fun addHeader(writer: PdfWriter) {
            val header = PdfPTable(2)
            try {
                // Widths 1 : 7 over 527 points give about 65.9 points for the logo and 461.1 for
                // the title.
                header.setWidths(intArrayOf(1, 7))
                header.totalWidth = 527f
                header.isLockedWidth = true
                header.defaultCell.fixedHeight = 40f


                val base64Data = "iVBORw0KGgoAAAANSUhEUgAAAFUAAABaCAYAAADJoxqPAAAABmJLR0QA/wD/AP+gvaeTAAALOElEQVR42u2cD3AU1R3HH6itIpWKInW0ipgamMtd7pKS7F5CTchBQJhpxxotlHYELCJMO8Wq1am2tLW2olJbWkIQO0ByAWKKFKbU4gy2oBFIAijGIjSCDAX5U6gwgEnA7feX203ebXbf7l3uz17YN/OdXG733r73ufd+v997995jzCFJqWIDlFo2Rqlhc5QwWwhtwOu38N4uvG6FWqAmaD20CJoLleKea5ibOJAr2G2A9hNoMwC1QUoc6uiEH2ZPKtUs69IEWccuA4QpKsjP4gQpUgPynoyWf8WlATPMZkD/TgJII30EuNPouX0TaA2TUMkdKYKp17uAK/cdmBvY51GpF6GLaQKq6ROAHZr5QMNsONSYZpgRR1bLxvcFoAXQiTgh7IfqAeIZmI1ZnU4tzCqg+/Hew53vh9k66KjN/Gboy/fym+wLmWY/x6EiZ+Lw2LMpxIqjN1C8utMw3xr2c/1nlmxno6qa2LHFO1hZZgCtZXeiMudjiC+r8RlPgp7tQ36ru8K0WrZMUVg//p6lzSyLgEIKdBYqdXqX90P/swl0k7KKjUxSOfKh5/RxKgBeD32gAtV0prKR5TgT6HJ2HSpy0AbMc9BMfQtKdlrQwK6qamQNOqCa9hNwZwEFIHU8bgX0AHXRVJevDsH/kia21gRoRM2YZ0jxF23lmOZYAq1lu9Gab0pH+ZY2sMEA1yKECi1pZNOd4piGAtopC6j70h14v7SVDQW49y3AnqrclZ4vXu8UVlgA/VhZyYY5oQFU7mTDOM9vZgZeTncrHWEx/LxIMauT7D/FpoB3UQC2Y1Ejy3ZyK33OiZEKwP1OaFubWG26nNPNncG7OdCDGB1dbScvn6/w5txc6fu5ufLjfr9Ukuyyr3iHXQ14BwRg28kGp6OV/tjC20+1kw9g3geY5yGF03q/v+SLySw/eXqhbW1kj6XDnu4WQG1V3mCXW+Xh9UoTALBDB1TTuz5f8IZklX8eygd4ewVg96QWKIaXwlZaw35o3UIL7gC4T0yAqgpuxK1JC8hhOx+xCLFud0qw32EnJgW0SjHQiPLypJHJqsefdrAhANcmcFizU2lP6wVQX7dnS+VmO1ChSUmOBDaZQV3cxNakEupHAgf1eAKhfpaXJyf1J2e0xicE3b81NUBpwYMo4K9hRTahrraGGqxJQcxaLIBKg4QByYdazXKFTqqODbYJdboF1ObCwsKkrzxRJ1tMnRXmWgOpCKXGC6Aet5sPoN1E3dsA5jlocXZ2Ucp+QxLNByxpZuWpgHqvAOq/YsnL7w82GXT5gx5PycAUD1v3CFprRSrCqekCqNtjgypPMbGlL6QUajPbbhoBNPb8JTYZnn+GAOq2WPKqqKi4DBBbDcDSKKsgZTNXTWyzYCpwTiqgfksA9b1Y8xM4rI+THU45B2oNmySAejSOLPsB4GsmYFtpBsvsgzk5hUMxIfMbGs76fPKyQEAKxdX9G9kqikmNtLjZ3sRQ76CuZAGLkGpgHK2VIoGTJmCPGsHy+Yqyce0/BvcvJLPCMinRqmWLyRQpnnxpOAq1m4C9SC1Smw4cMaLgOry3XxDjrs5EsEd6M0NlPlktT44ANIV1CmHYPIpjrUZjuG92ZkENs7WC1rqhN3mrjqvD5mSLqfAFvW73mfhNajjsp9dINOJKFdRHBFDbYFcH9SZ/2MvRJvYyFm2NIfjfklbvr0L1W/yU0uuuF/HsplGBjZYq/TGjoKpg9wpXoyRoCQ0AlUM7Y4R6TBSKORdqDXvaIgq4J4GP6w/vfzdgrTH4kVBvS0/ASY2KcezvEKhYdQJ4FwRg99B6/0Q/Nz8/fxCC/akAuICcEY28oNM0EQP9PhAI3hrHhIozoKomoN5iMcXPMiGacRrUAovNZe3xDgYuWaiqbV1t0Vrr0xpT17JnBXa/2plQIxsZzpkuoaxjQ9I8+psv+MJrHAlVLfiPDAp8Aosu7nDAkDpDoc5j/VHALVHr+g1sqTJ27CylvDzLhWq38NXsRtivQ+rP13f3uB4KTYcU6BT0TReqfacgo6APGQAth9pVqBGNHfsK/t7iQo2nUqFQADodBbRb56EFyYTb56AqY8bcCmCHTYDy6oBeReudrEyYcI0L1awy+O0JkLbZAKrXBagZqlTKyh5GHhV4HYIkZdy4fDi6G7ueMXHitbhHNhR6SN9sqaWl2ahcSxxgReoa+gLeNwT3fdiXbeogaLkLNTlwJ0IHXKiJBltScmWnnQyFTrhQkwE3FPounNB7LtRkRAjk1cvKnsfffS7UZEBGuARQ9wDI09AqaDvUCh2FTnaqrOwxDuokvHfWUOgF3M8+Z020lO7BEvWN6ikVPdXMZjI3uclNbnKTm9zkJje5yU1ucpMTEhaDDaD99iRaGJaofL1eeQQWl72vic8bG9b+qb2f7G3pKUsejzyYDojBCroPDJYq7sCSxrlZWRN6tZoPSx39fL60MUK7hv+PdK/bl76d8UBzc4tKUZlDNhbV7vX7C7/iQrWsqBxERdr0C2jRMjdhqfdfDdbg17lQhV2+ZCAqcZir6HmctPMDXTfvB/AV6iay9bIsX6VdKCkpuTyyjDz4LP6+Sotxce8reP2U11s8vDdQ1Y1rVZrMlp1TebV7AgH5Tlrzz3/OSPSZnr1VLkBDeh51WIty/oU2H2MhsWz8zO5nBAKjhwQCRV/F535LfOjiQ9GtULrX7Aug/aJwLFd0Z9y58+5Dgalop/x701LxBb3Dle2XBg71em7ZepvHM+pL+PupDTP2t27nWXwt8q4X3FunP9SBfwbq9BJ/fgFd3Mx9OKbt5cOGlVyps8P/1bX6zrNQAKgoXqh4/SB3/xGPx/O56BYjP8FBr+byOanTWV25FnA97Q3u/QvIs5FY8Hu6qPUy7kgn0RfHeChoFc/EbiOl+/G5R/PzR3ctdAgEinOjAcnL44VKoV3EvneBu0+7X93ezm+pNNzSTidd0AFi3H2bNfOGnvQAv7MF2418nFnJ4cuEcow3hyptorKR+WHqERta5R9NXDQhP8U9dGdvHBUqM5+r2D+4vL7OdcEmo3Ko4Nfzu7PJBnY/M7ilO++edhb5ztT3BAOotBmuP1/5ffwu5FjhqXaVDPZWtdUbdbfW3kClXSfULbVrGEB41fv/zp1oMdXky13Imycqr+76Me76aQOzcZq7vs0E6oP6h67hLh7S2ywxUCkPnzmjsylnEg3VoJx/IKfJbRA+RvbdoJV9L9ppymU968Cblq6ym+ktY0dVdJfuwUV3GWxB7GcC8YGcnODtXMb8+VLryIvy9yYWaufghG9RS7n/f2HQQsujNw9Ls4xbsvQ2Z0J+FYN5+9TI1mqpP425o7d2yxvoLFNyEtRyvd7CfHwwrHlgzZjTN8cVeq6uBSxLJNSe4VV3C6R4Njr0k0bSVnau0vMFvY0PKTEACk7jzwug0zNR5kX6MwSsoJKXu8Ei3tRvVwyrGXMHIQaPQ0+i4nMigXP00R2JgKpr/dpzVxkMZvSHLOxXD8HhJL1N91MUEN04ukLD3bqTM6vMQipDqNxkyp8tgHbQdkXN7kZO6aUtjIb3vploqDSS09lAhY+BOadmp3Ec1g0g1gnuvUAHOMQMNTrGDL6gBsR7oT30mjKlabueU3k0GpF/GhmeBpvU4d00n6/gNhqJqFoYXWlppSb+cC/qZtr7elicCXjRKFTrzn/0EO65IlX1rEvwa2q08FrkMLLgRrz+Ney5x8DBhbW8qKFk2Lxu8S0kek1DRVSihev633FnvuMaREjVEQci7dJ1/ZaMO4DGCUmNRS8YOKfjNIR0CcWXaMpxCk0lUjiFltpA9j4nZ9SXnVzo/wNW89CWzCc4NQAAAABJRU5ErkJggg=="
                val logoImage = Image.getInstance(Base64.decode(base64Data, Base64.DEFAULT))
                // Fits the decoded logo within 50 by 50 points while keeping its aspect ratio.
                logoImage.scaleToFit(50f, 50f) // Set desired width and height

                val logoCell = PdfPCell(logoImage)
                logoCell.border = Rectangle.NO_BORDER
                header.addCell(logoCell)

                val headerCell = PdfPCell()
                headerCell.addElement(Phrase(pdfTitle, font12Bold))
                // A 3-point orange rule across the full cell width; the -10 offset lowers it
                // beneath the title text.
                headerCell.addElement(LineSeparator(3f, 100f, BaseColor(Color.parseColor("#ffa500")), Element.ALIGN_BOTTOM, -10f))
                headerCell.border = Rectangle.NO_BORDER
                header.addCell(headerCell)

                // Rows 0 to -1 means all rows; x 34 and y 815 give the table's top-left corner
                // measured from the page's bottom-left. On an 842-point A4 page the 90-point top
                // margin ends at y 752, so the header must stay under 63 points tall to keep clear
                // of body content.
                header.writeSelectedRows(0, -1, 34f, 815f, writer.directContent)
            } catch(de: DocumentException) {
                // Layout errors are rethrown unchecked, while an IOException from reading the logo
                // is only printed, so that page is then produced without a header.
                throw ExceptionConverter(de)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        /**
         * Left empty, so nothing extra is written when the document closes.
         */
        override fun onCloseDocument(writer: PdfWriter, document: Document) {
        }


    }
}
