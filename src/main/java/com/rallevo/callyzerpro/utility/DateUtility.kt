package com.rallevo.callyzerpro.utility

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtility {

    @JvmStatic
    fun getDateFormatYYYYMMDD_HHMMSS(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date)
}
