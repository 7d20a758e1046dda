// Stand-in for iText 5's com.itextpdf.text.pdf.draw (AGPL, not used here): OpenPDF's line separator.
package com.itextpdf.text.pdf.draw

typealias LineSeparator = com.lowagie.text.pdf.draw.LineSeparator
