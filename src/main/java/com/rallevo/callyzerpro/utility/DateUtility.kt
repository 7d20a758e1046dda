/*
 * Formats a Date through its epoch milliseconds with DateFormatter's DB_PATTERN, for callers in
 * Java.
 */
package com.rallevo.callyzerpro.utility

import app.core.common.utils.DateFormatter
import java.util.Date

object DateUtility {

    @JvmStatic
    fun getDateFormatYYYYMMDD_HHMMSS(date: Date): String = DateFormatter.formatMillis(date.time, DateFormatter.DB_PATTERN)
}
