/*
 * Keeps imported calls in SQLite, in one table of complete calls and one of calls with missing
 * details. Both tables share one column layout, are written through insert and values with replace
 * on a repeated call-log id, and are read through query, which maps columns by position into
 * CallLogEntry objects. The calls queries filter on number and call_type and sort on the date_time
 * text, whose text order is its time order. Corrupt calls are read in record_key order, capped by
 * a filter key taken first.
 */
package app.core.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

import app.core.common.model.CallLog;
import app.core.common.model.CallLogEntry;
import app.core.common.model.SimInfo;
import app.core.common.utils.AppConstants;
import app.core.common.utils.DateFormatter;
import app.core.common.utils.DurationFormatter;
import app.core.common.utils.PrefsHelper;

/**
 * The native screens' call-log store. Table calls holds the imported calls, corrupt_calls those
 * with missing details until the user fixes or skips them; both keyed by the call's id in
 * Android's call log. contacts holds saved numbers and sync_state the last sync date and the
 * migration mark.
 */
public class CallLogRepository extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "call_logs.db";
    /**
     * onUpgrade does nothing, so a raised version would leave the tables of existing databases
     * unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String CALLS = "calls";
    private static final String CORRUPT_CALLS = "corrupt_calls";
    private static final String LAST_SYNC_DATE = "last_sync_date";
    private static final String MIGRATION_COMPLETE = "migration_complete";
    /** Size of getCorruptCalls; the pages of getCorruptCallsPage start after it. */
    private static final int FIRST_PAGE = 50;
    /** Size of one getCallLogsPage page. */
    private static final int PAGE = 5000;
    /**
     * This order matches onCreate's columns and the indexes 0 to 15 read in query; a column added
     * in one place must be added in all three.
     */
    private static final String COLUMNS = "record_key, log_id, name, number, contact_id, call_type, duration, date_time,"
            + " sim_number, raw_sim_number, sim_slot, sim_subscription_id, phone_account_id, country_code,"
            + " status_flag, status_note";

    /**
     * One instance per application context; getInstance replaces it when called with a different
     * one.
     */
    private static CallLogRepository instance;
    private final Context context;

    public CallLogRepository(Context context) {
        // Only the application context is passed on and kept, so the helper holds no activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
    }

    /** The shared instance of the application's context. */
    public static synchronized CallLogRepository getInstance(Context context) {
        // Compared by identity: a different application context object makes a new shared helper.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CallLogRepository(context);
        }
        return instance;
    }

    /** With ownInstance, a new instance instead of the shared one. */
    public static CallLogRepository getInstance(Context context, boolean ownInstance) {
        // An own instance opens its own connection to the same file, apart from the shared one's.
        return ownInstance ? new CallLogRepository(context) : getInstance(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables get identical columns so that insert, values and query serve either one.
        for (String table : new String[]{CALLS, CORRUPT_CALLS}) {
            // log_id is UNIQUE, which is what lets CONFLICT_REPLACE in insert swap out a call
            // already stored; record_key grows with each insert.
            db.execSQL("CREATE TABLE " + table + " (record_key INTEGER PRIMARY KEY AUTOINCREMENT, log_id INTEGER UNIQUE,"
                    + " name TEXT, number TEXT, contact_id TEXT, call_type TEXT, duration TEXT, date_time TEXT,"
                    + " sim_number TEXT, raw_sim_number TEXT, sim_slot INTEGER, sim_subscription_id TEXT,"
                    + " phone_account_id TEXT, country_code TEXT, status_flag INTEGER, status_note TEXT)");
        }
        // contacts has no key, so saving the same contact twice stores two rows.
        db.execSQL("CREATE TABLE contacts (name TEXT, number TEXT)");
        // key is the primary key, so setState keeps one value per key.
        db.execSQL("CREATE TABLE sync_state (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- calls

    /** Stores the calls; a call already stored under the same call-log id is replaced. */
    public void saveCallLogs(ArrayList<? extends CallLog> logs) {
        // A replaced call is deleted and inserted afresh, so it gets a new record_key.
        insert(CALLS, logs);
    }

    /** Stores calls with missing details for the user to fix. */
    public void saveCorruptCalls(ArrayList<? extends CallLog> logs) {
        insert(CORRUPT_CALLS, logs);
    }

    public void clearCallLogs() {
        // Deletes every row; record keys keep growing from the highest ever used, since the table
        // is AUTOINCREMENT.
        getWritableDatabase().delete(CALLS, null, null);
    }

    /** Empties the store: the calls and the calls with missing details. */
    public void clearAll() {
        clearCallLogs();
        clearCorruptCalls();
    }

    public int getTotalCallLogCount() {
        return count("SELECT COUNT(*) FROM " + CALLS);
    }

    /** Date and time ("yyyy-MM-dd HH:mm:ss") of the newest stored call, null when there is none. */
    public String getLastCallDate() {
        // MAX on text; because the stored format sorts like time, this is the newest call.
        return string("SELECT MAX(date_time) FROM " + CALLS);
    }

    /** Date and time of the oldest stored call, null when there is none. */
    public String getFirstCallDate() {
        // The > '' test drops empty dates, which would otherwise sort before every real one; MIN
        // skips NULLs anyway.
        return string("SELECT MIN(date_time) FROM " + CALLS + " WHERE date_time > ''");
    }

    /** When the call log was last imported ("yyyy-MM-dd HH:mm:ss"), null before the first import. */
    public String getLastSyncDate() {
        // Null both when no row exists for the key and when its value is NULL.
        return string("SELECT value FROM sync_state WHERE key = ?", LAST_SYNC_DATE);
    }

    public void setLastSyncDate(String dateTime) {
        setState(LAST_SYNC_DATE, dateTime);
    }

    /** All stored calls, newest first. */
    public ArrayList<CallLogEntry> getCallLogs() {
        // Sorted as text, which is newest first given the date format; calls with the same
        // date_time come in no set order.
        return query("SELECT " + COLUMNS + " FROM " + CALLS + " ORDER BY date_time DESC");
    }

    /** A number's calls, newest first. */
    public List<CallLog> getCallsByNumber(String number) {
        return new ArrayList<>(query("SELECT " + COLUMNS + " FROM " + CALLS + " WHERE number = ? ORDER BY date_time DESC", number));
    }

    /** A number's calls of one type ("Incoming", "Outgoing", "Missed" or "Rejected"), newest first. */
    public List<CallLog> getCallsByType(String number, String type) {
        return new ArrayList<>(query("SELECT " + COLUMNS + " FROM " + CALLS
                + " WHERE number = ? AND call_type = ? ORDER BY date_time DESC", number, type));
    }

    public int getCountByType(String number, String type) {
        return count("SELECT COUNT(*) FROM " + CALLS + " WHERE number = ? AND call_type = ?", number, type);
    }

    /** Seconds spent in a number's calls of one type, as text ("0" when there are none). */
    public String getDurationByType(String number, String type) {
        // TOTAL gives 0.0 when no row matches and CAST turns non-numeric durations into 0; count
        // reads the result as an int, dropping any fraction. E.g. durations "30", "95" and "x"
        // give "125".
        return String.valueOf(count("SELECT TOTAL(CAST(duration AS INTEGER)) FROM " + CALLS
                + " WHERE number = ? AND call_type = ?", number, type));
    }

    /** The same duration formatted, e.g. "2m 5s". */
    public String getCallDuration(String number, String type) {
        // The text comes from String.valueOf of an int, so parseLong always succeeds here.
        return DurationFormatter.format(Long.parseLong(getDurationByType(number, type)));
    }

    /** One page (PAGE calls) from the offset, oldest first. */
    public ArrayList<CallLogEntry> getCallLogsPage(int offset) {
        // record_key breaks ties between equal times, so pages taken at offsets 0, 5000, 10000
        // neither repeat nor skip a call while the table is unchanged.
        return query("SELECT " + COLUMNS + " FROM " + CALLS + " ORDER BY date_time, record_key LIMIT ? OFFSET ?",
                String.valueOf(PAGE), String.valueOf(offset));
    }

    public void saveContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        // A plain insert: the same name and number saved again add another row.
        getWritableDatabase().insert("contacts", null, values);
    }

    // ---- corrupt calls

    public int getCorruptCallCount() {
        return count("SELECT COUNT(*) FROM " + CORRUPT_CALLS);
    }

    /**
     * The key that fixes which corrupt calls a list shows: the newest one stored now. Corrupt calls
     * stored later are left out of getCorruptCalls and its pages, so the pages do not shift.
     */
    public String getFilterKey() {
        // Text "0" when the table is empty, which matches no row since AUTOINCREMENT keys start at
        // 1; bound later as text, it is compared numerically because record_key has INTEGER
        // affinity.
        return string("SELECT IFNULL(MAX(record_key), 0) FROM " + CORRUPT_CALLS);
    }

    /** The first corrupt calls (up to FIRST_PAGE) of the filter key, oldest stored first. */
    public ArrayList<CallLog> getCorruptCalls(String filterKey) {
        // The offset -FIRST_PAGE cancels the FIRST_PAGE added in getCorruptCallsPage, giving SQL
        // OFFSET 0 and the first 50 rows.
        return getCorruptCallsPage(filterKey, FIRST_PAGE, -FIRST_PAGE);
    }

    /** pageSize corrupt calls from the offset, counted from the end of getCorruptCalls' list. */
    public ArrayList<CallLog> getCorruptCallsPage(String filterKey, int pageSize, int offset) {
        // E.g. pageSize 50 and offset 0 give OFFSET 50, rows 51 to 100 in record_key order; offset
        // 50 gives rows 101 to 150.
        return new ArrayList<>(query("SELECT " + COLUMNS + " FROM " + CORRUPT_CALLS
                        + " WHERE record_key <= ? ORDER BY record_key LIMIT ? OFFSET ?",
                filterKey, String.valueOf(pageSize), String.valueOf(offset + FIRST_PAGE)));
    }

    /** All corrupt calls; null when there are none. */
    public ArrayList<CallLogEntry> getCallLogsToFix() {
        ArrayList<CallLogEntry> calls = query("SELECT " + COLUMNS + " FROM " + CORRUPT_CALLS + " ORDER BY record_key");
        // Callers get null, not an empty list, when nothing is stored.
        return calls.isEmpty() ? null : calls;
    }

    /** Removes the given corrupt calls, found by their record key. */
    public void removeCorruptCalls(ArrayList<CallLog> calls) {
        // One delete per call, each committed on its own; a key no longer stored deletes nothing.
        SQLiteDatabase db = getWritableDatabase();
        for (CallLog call : calls) {
            db.delete(CORRUPT_CALLS, "record_key = ?", new String[]{String.valueOf(call.getRecordKey())});
        }
    }

    public void clearCorruptCalls() {
        getWritableDatabase().delete(CORRUPT_CALLS, null, null);
    }

    // ---- SIMs and migration

    /**
     * The device's active SIMs, each with the record PrefsHelper stores under its ICCID (number,
     * country code). The ICCID serves as the phone account id. Empty without READ_PHONE_STATE.
     */
    public List<SimInfo> getSimList() {
        // Stays empty when the platform returns no subscription list or refuses access.
        List<SimInfo> sims = new ArrayList<>();
        PrefsHelper prefs = new PrefsHelper(context);
        try {
            // getActiveSubscriptionInfoList needs READ_PHONE_STATE and throws SecurityException
            // without it, which is caught below.
            List<SubscriptionInfo> subscriptions = context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoList();
            if (subscriptions == null) return sims;
            for (SubscriptionInfo subscription : subscriptions) {
                // The details saved for this SIM, looked up by ICCID; a SIM without them starts
                // from a blank SimInfo.
                SimInfo sim = prefs.getSimInfo(subscription.getIccId());
                if (sim == null) sim = new SimInfo();
                sim.setIccId(subscription.getIccId());
                // Platform slot indexes start at 0, so the first slot is stored as 1.
                sim.setSlot(subscription.getSimSlotIndex() + 1);
                sim.setSubscriptionId(subscription.getSubscriptionId());
                sim.setPhoneAccountId(subscription.getIccId());
                sim.setDisplayName(subscription.getDisplayName() == null ? null : subscription.getDisplayName().toString());
                // A carrier name already saved wins over the platform's; a null platform name
                // becomes "".
                if (sim.getCarrierName() == null || sim.getCarrierName().isEmpty()) {
                    sim.setCarrierName(subscription.getCarrierName() == null ? "" : subscription.getCarrierName().toString());
                }
                sims.add(sim);
            }
        } catch (SecurityException e) {
            // The SIMs collected before the exception are returned.
            e.printStackTrace();
        }
        return sims;
    }

    /** Records that the calls have been copied into the React Native store. */
    public void markMigrationComplete() {
        // setState replaces any earlier value under this key.
        setState(MIGRATION_COMPLETE, "1");
    }

    // ---- helpers

    private void insert(String table, ArrayList<? extends CallLog> logs) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction: all rows are written together, or none when a row throws before
        // setTransactionSuccessful.
        db.beginTransaction();
        try {
            for (CallLog log : logs) {
                // REPLACE removes the stored row with the same log_id before inserting, so the
                // call gets a new record_key.
                db.insertWithOnConflict(table, null, values(log), SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this call, endTransaction rolls every row back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues values(CallLog log) {
        ContentValues values = new ContentValues();
        // record_key is left out so SQLite assigns the next one.
        values.put("log_id", log.getId());
        values.put("name", log.getName());
        values.put("number", log.getNumber());
        values.put("contact_id", log.getContactId());
        values.put("call_type", log.getCallType());
        values.put("duration", log.getDuration());
        values.put("date_time", log.getDateTime());
        values.put("sim_number", log.getSimNumber());
        // Only a CallLogEntry carries the SIM and status fields; for a plain CallLog these columns
        // stay NULL.
        if (log instanceof CallLogEntry) {
            CallLogEntry entry = (CallLogEntry) log;
            values.put("raw_sim_number", entry.getRawSimNumber());
            values.put("sim_slot", entry.getSimSlot());
            values.put("sim_subscription_id", entry.getSimSubscriptionId());
            values.put("phone_account_id", entry.getPhoneAccountId());
            values.put("country_code", entry.getCountryCode());
            values.put("status_flag", entry.getStatusFlag());
            values.put("status_note", entry.getStatusNote());
        } else {
            // A plain CallLog is stored with status flag 1 and no note.
            values.put("status_flag", 1);
        }
        return values;
    }

    private ArrayList<CallLogEntry> query(String sql, String... args) {
        ArrayList<CallLogEntry> list = new ArrayList<>();
        // try-with-resources closes the cursor even when mapping a row throws.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                CallLogEntry entry = new CallLogEntry();
                // Indexes follow COLUMNS: 0 is record_key, 1 is log_id, on to 15 for status_note.
                entry.setRecordKey(cursor.getLong(0));
                entry.setId(cursor.getLong(1));
                entry.setName(cursor.getString(2));
                entry.setNumber(cursor.getString(3));
                entry.setContactId(cursor.getString(4));
                entry.setCallType(cursor.getString(5));
                entry.setDuration(cursor.getString(6));
                String dateTime = cursor.getString(7);
                entry.setDateTime(dateTime);
                // The stored date_time is also turned into a display date and a 12-hour time with
                // AM/PM, both read with DateFormatter.DB_PATTERN.
                entry.setDate(DateFormatter.formatDate(DateFormatter.DB_PATTERN, AppConstants.DATE_FORMAT, dateTime));
                entry.setTime(DateFormatter.formatDate(DateFormatter.DB_PATTERN, "hh:mm aa", dateTime));
                entry.setSimNumber(cursor.getString(8));
                entry.setRawSimNumber(cursor.getString(9));
                // A NULL slot, as stored for plain CallLog rows, reads as -1.
                entry.setSimSlot(cursor.isNull(10) ? -1 : cursor.getInt(10));
                entry.setSimSubscriptionId(cursor.getString(11));
                entry.setPhoneAccountId(cursor.getString(12));
                entry.setCountryCode(cursor.getString(13));
                entry.setStatusFlag(cursor.getInt(14));
                entry.setStatusNote(cursor.getString(15));
                list.add(entry);
            }
        }
        return list;
    }

    private int count(String sql, String... args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            // 0 when the query yields no row; the aggregate queries used here always yield one.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private String string(String sql, String... args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            // Null when no row comes back or its first value is NULL.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private void setState(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // REPLACE on the primary key overwrites an earlier value for the same key.
        getWritableDatabase().insertWithOnConflict("sync_state", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
