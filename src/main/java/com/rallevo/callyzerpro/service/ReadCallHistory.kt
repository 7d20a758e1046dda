/*
 * Opens a cursor over the device call log with only the number and date columns, newest first. The
 * caller owns the cursor, must close it, and may get null.
 */
package com.rallevo.callyzerpro.service

import android.content.Context
import android.database.Cursor
import android.provider.CallLog

object ReadCallHistory {

    /** The device's call log, newest call first (number and date). Needs READ_CALL_LOG. */
    @JvmStatic
    fun latestCallLogQuery(context: Context): Cursor? = context.contentResolver.query(
        CallLog.Calls.CONTENT_URI,
        arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.DATE),
        null,
        null,
        CallLog.Calls.DEFAULT_SORT_ORDER
    )
}
