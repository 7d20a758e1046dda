// Stand-in for iText 5's com.itextpdf.text (AGPL, not used here): the names GeneratePDFModule calls,
// each handed on to OpenPDF (com.github.librepdf:openpdf, com.lowagie.text), which does the PDF work.
package com.itextpdf.text

typealias Chunk = com.lowagie.text.Chunk
typealias Document = com.lowagie.text.Document
typealias DocumentException = com.lowagie.text.DocumentException
typealias Element = com.lowagie.text.Element
typealias ExceptionConverter = com.lowagie.text.ExceptionConverter
typealias PageSize = com.lowagie.text.PageSize
typealias Paragraph = com.lowagie.text.Paragraph
typealias Phrase = com.lowagie.text.Phrase
typealias Rectangle = com.lowagie.text.Rectangle

/** An ARGB colour, as android.graphics.Color gives it. */
class BaseColor(argb: Int) : java.awt.Color(argb, true)

class Font : com.lowagie.text.Font {
    /**
     * Only HELVETICA here, while iText 5's FontFamily also has COURIER, TIMES_ROMAN, SYMBOL,
     * ZAPFDINGBATS and UNDEFINED.
     */
    enum class FontFamily(val family: Int) { HELVETICA(com.lowagie.text.Font.HELVETICA) }

    constructor(baseFont: com.lowagie.text.pdf.BaseFont, size: Float) : super(baseFont, size)
    constructor(baseFont: com.lowagie.text.pdf.BaseFont, size: Float, style: Int) : super(baseFont, size, style)
    constructor(font: com.lowagie.text.Font) : super(font)
    constructor(family: FontFamily, size: Float, style: Int) : super(family.family, size, style)

    companion object {
        const val BOLD = com.lowagie.text.Font.BOLD
    }
}

/** OpenPDF's image, with the tagged-PDF role that iText 5 images carry. */
class Image(image: com.lowagie.text.Image) : com.lowagie.text.Image(image) {
    /**
     * This stub only stores the role; iText 5 writes it into tagged PDF output.
     */
    var role: com.lowagie.text.pdf.PdfName? = null

    companion object {
        @JvmStatic
        fun getInstance(imageData: ByteArray) = Image(com.lowagie.text.Image.getInstance(imageData))

        @JvmStatic
        fun getInstance(template: com.lowagie.text.pdf.PdfTemplate) = Image(com.lowagie.text.Image.getInstance(template))
    }
}
