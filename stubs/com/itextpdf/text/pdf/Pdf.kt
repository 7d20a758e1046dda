// Stand-in for iText 5's com.itextpdf.text.pdf (AGPL, not used here): the names GeneratePDFModule
// calls, each handed on to OpenPDF (com.lowagie.text.pdf), which does the PDF work.
package com.itextpdf.text.pdf

typealias BaseFont = com.lowagie.text.pdf.BaseFont
typealias PdfPCell = com.lowagie.text.pdf.PdfPCell
typealias PdfPageEventHelper = com.lowagie.text.pdf.PdfPageEventHelper
typealias PdfWriter = com.lowagie.text.pdf.PdfWriter

class PdfName private constructor(name: String) : com.lowagie.text.pdf.PdfName(name) {
    companion object {
        /** Marks content that is not part of the text, e.g. page decoration. */
        @JvmField
        val ARTIFACT = PdfName("Artifact")
    }
}

class PdfPTable(numColumns: Int) : com.lowagie.text.pdf.PdfPTable(numColumns) {
    /** Space above the table. */
    var paddingTop: Float
        get() = spacingBefore()
        set(value) = setSpacingBefore(value)
}
