/*
 * Replaces the call log in Robolectric tests with an in-memory SQLite provider registered under
 * the call log authority. Code that queries Calls.CONTENT_URI therefore gets real selection,
 * arguments and sort order. Tests call install() before the code under test starts and add rows
 * through add() with millisecond dates. They then use idleUntil to wait for results that
 * background threads post to the main looper.
 */
package com.rallevo.callyzerpro

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.CallLog.Calls
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale

/** Android's call log in tests: a provider under the call log's authority, on a table that honours selection and order. */
class TestCallLog : ContentProvider() {
    /**
     * Set in onCreate, which the provider setup runs before any query; every other method assumes
     * it exists.
     */
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path gives an in-memory database, so each installed provider starts empty and
        // nothing persists between tests.
        db = SQLiteDatabase.create(null)
        // Only these columns exist, so a projection or selection that names any other Calls column
        // makes SQLite throw.
        db.execSQL("CREATE TABLE calls (${Calls._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ${Calls.NUMBER} TEXT, " +
            "${Calls.CACHED_NAME} TEXT, ${Calls.TYPE} INTEGER, ${Calls.DATE} INTEGER, ${Calls.DURATION} INTEGER, ${Calls.PHONE_ACCOUNT_ID} TEXT)")
        return true
    }

    /**
     * The uri is ignored, so every path under the authority reads the same table, with no grouping
     * or having.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        db.query("calls", projection, selection, args, null, null, sort)

    /**
     * The returned uri is the insert uri with the new row id appended, for example ending in /3
     * for the third row.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert("calls", null, values))
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = db.delete("calls", selection, args)
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = db.update("calls", values, selection, args)

    companion object {
        fun install() {
            Robolectric.setupContentProvider(TestCallLog::class.java, android.provider.CallLog.AUTHORITY)
        }

        /** Places a call in the call log; date in milliseconds (millis() reads "yyyy-MM-dd HH:mm:ss"). */
        fun add(context: Context, number: String, type: Int, date: Long, duration: Long, name: String? = null, account: String? = null) {
            context.contentResolver.insert(Calls.CONTENT_URI, ContentValues().apply {
                put(Calls.NUMBER, number); put(Calls.CACHED_NAME, name); put(Calls.TYPE, type)
                put(Calls.DATE, date); put(Calls.DURATION, duration); put(Calls.PHONE_ACCOUNT_ID, account)
            })
        }

        // The pattern has no zone, so the text is read in the JVM's default time zone. A malformed
        // string throws ParseException.
        fun millis(date: String): Long = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date)!!.time
    }
}

/** Runs the main looper until the condition holds, for work that background threads post back (10 s at most). */
fun idleUntil(condition: () -> Boolean) {
    // The deadline is ten seconds of wall-clock time, so a condition that never holds ends the
    // test with an IllegalStateException "timed out" instead of hanging.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // Each pass runs what is queued on the main looper, then sleeps 5 ms so background threads
        // can post more before the condition is checked again.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
