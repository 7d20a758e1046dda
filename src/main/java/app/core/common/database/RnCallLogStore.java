/*
 * Writes calls and SIM records into another SQLite file, callyzer.db, using that file's column
 * layout and integer call-type codes. Tables are made in onOpen with CREATE TABLE IF NOT EXISTS,
 * so this runs on every writable open and also covers a file created elsewhere; onCreate and
 * onUpgrade do nothing. insertCallLogs maps each CallLogEntry to a row, and isSimMappingDone
 * checks the stored sim_id values against a list of SIMs.
 */
package app.core.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.core.common.model.CallLogEntry;
import app.core.common.model.SimInfo;
import app.core.common.utils.StringUtils;

/**
 * Writes into the React Native generation's database callyzer.db, the one Storage/DBHelper reads.
 * Its tables are created here when they are missing, whoever opened the file first.
 */
public class RnCallLogStore extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "callyzer.db";
    /**
     * The file is created at this version when missing; onUpgrade does nothing on a higher one.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Each statement leaves an existing table as it is, so running them on every open changes
     * nothing once the tables exist.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS call_history_table (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " phone_number TEXT, call_type INTEGER, duration INTEGER, date_time TEXT, flag INTEGER,"
                    + " incomplete_call_reason TEXT, sim_id INTEGER, call_note TEXT)",
            "CREATE TABLE IF NOT EXISTS sim_details (sub_id INTEGER PRIMARY KEY, sim_number TEXT, sim_slot TEXT,"
                    + " icc_id TEXT, sim_carrier_name TEXT, country_code TEXT, phone_account_id TEXT, is_verified INTEGER)",
            "CREATE TABLE IF NOT EXISTS premium_user_table (account_id TEXT, plan_type TEXT, subscription_json TEXT)",
            "CREATE TABLE IF NOT EXISTS contact_table (name TEXT, phone_number TEXT)",
            "CREATE TABLE IF NOT EXISTS tags_table (call_id INTEGER, call_tag TEXT, created_date TEXT, updated_date TEXT)"};

    private static RnCallLogStore instance;
    private final Context context;

    public RnCallLogStore(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
    }

    /** The shared instance of the application's context. */
    public static synchronized RnCallLogStore getInstance(Context context) {
        // A new shared helper replaces the old one when called with a different application
        // context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RnCallLogStore(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // A read-only database cannot create tables, so they are created on the first writable
        // open instead.
        if (!db.isReadOnly()) {
            for (String table : TABLES) {
                db.execSQL(table);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the calls to call_history_table: the type as its code (StringUtils.getCallTypeCode), the
     * status flag and note as flag and incomplete_call_reason, the SIM's subscription id as sim_id.
     */
    public void insertCallLogs(ArrayList<CallLogEntry> entries) {
        // Rows are appended with new ids; nothing is matched against calls already stored, so the
        // same entries inserted twice are stored twice.
        SQLiteDatabase db = getWritableDatabase();
        // One transaction: all rows are committed together, or none when one throws.
        db.beginTransaction();
        try {
            for (CallLogEntry entry : entries) {
                ContentValues values = new ContentValues();
                values.put("name", entry.getName());
                values.put("phone_number", entry.getNumber());
                // The text type is stored as the integer code of call_type.
                values.put("call_type", StringUtils.getCallTypeCode(entry.getCallType()));
                // A duration that is missing or not an integer is stored as -1.
                values.put("duration", number(entry.getDuration(), -1L));
                values.put("date_time", entry.getDateTime());
                values.put("flag", entry.getStatusFlag());
                values.put("incomplete_call_reason", entry.getStatusNote());
                // A missing or non-numeric subscription id stores NULL, which isSimMappingDone
                // counts as unmapped.
                values.put("sim_id", number(entry.getSimSubscriptionId(), null));
                db.insert("call_history_table", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int getRnCallLogCount() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM call_history_table", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** Stores the SIM under its subscription id, replacing an earlier row of the same SIM. */
    public void saveSim(SimInfo sim) {
        ContentValues values = new ContentValues();
        // sub_id is the primary key, so REPLACE keeps one row per subscription id.
        values.put("sub_id", sim.getSubscriptionId());
        values.put("sim_number", sim.getNumber());
        // Stored as text, e.g. slot 1 as "1".
        values.put("sim_slot", String.valueOf(sim.getSlot()));
        values.put("icc_id", sim.getIccId());
        values.put("sim_carrier_name", sim.getCarrierName());
        values.put("country_code", sim.getCountryCode());
        values.put("phone_account_id", sim.getPhoneAccountId());
        values.put("is_verified", sim.isVerified() ? 1 : 0);
        getWritableDatabase().insertWithOnConflict("sim_details", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** True when every stored call carries the subscription id of one of these SIMs. */
    public boolean isSimMappingDone(List<SimInfo> sims) {
        // One "?" per SIM with the ids as matching text arguments, e.g. ids 3 and 5 give "NOT IN
        // (?,?)" with "3" and "5".
        StringBuilder placeholders = new StringBuilder();
        String[] ids = new String[sims.size()];
        for (int i = 0; i < sims.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
            ids[i] = String.valueOf(sims.get(i).getSubscriptionId());
        }
        // A call with NULL sim_id or an id outside the list counts as unmapped; the result is true
        // only when no call does.
        String sql = "SELECT COUNT(*) FROM call_history_table WHERE sim_id IS NULL OR sim_id NOT IN (" + placeholders + ")";
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, ids)) {
            return cursor.moveToFirst() && cursor.getInt(0) == 0;
        }
    }

    /**
     * Trims, then parses, e.g. " 42 " gives 42; null text throws NullPointerException and bad text
     * NumberFormatException, both RuntimeExceptions, so either yields the fallback.
     */
    private static Long number(String text, Long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
