/*
 * Each load queues one job on the shared single thread. The job queries the call log in date
 * order, turns every row into an entry with read and sorts it into calls or corrupt calls. It then
 * saves both lists and the last sync date in CallLogRepository and posts the full list back.
 * Progress and errors are also posted through mainHandler, so callers may touch views in any
 * callback. callType and StringUtils.getCallTypeCode translate the same four call types in
 * opposite directions.
 */
package app.core.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.common.database.CallLogRepository;
import app.core.common.model.CallLogEntry;
import app.core.common.model.SimInfo;

/**
 * Imports Android's call log, all of it or the calls between two times, into CallLogRepository.
 * Calls with a known type, date and duration are stored as calls; the others as corrupt calls for
 * the user to fix. The reading runs on a background thread; every callback comes on the main
 * thread.
 */
public class CallLogLoader {
    /**
     * read fetches columns by position, so indexes 0 to 6 follow this order; reordering or
     * inserting a column here means changing read too.
     */
    private static final String[] PROJECTION = {CallLog.Calls._ID, CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION,
            CallLog.Calls.PHONE_ACCOUNT_ID};
    /** One thread for all loads, so two imports never write at the same time. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface Callback {
        void onDataLoaded(ArrayList<app.core.common.model.CallLog> list);

        void onProgress(int percent);

        void onError(Exception e);
    }

    private final Context context;
    /**
     * True only for the whole-log constructor; from and to then stay 0 and are ignored.
     */
    private final boolean all;
    private final long from;
    private final long to;
    private final boolean reportProgress;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The whole call log, reporting progress. */
    public CallLogLoader(Context context) {
        this(context, 0, 0, true, true);
    }

    /** The calls from `from` to `to` (epoch milliseconds, both included); progress only when reportProgress. */
    public CallLogLoader(Context context, long from, long to, boolean reportProgress) {
        this(context, from, to, reportProgress, false);
    }

    private CallLogLoader(Context context, long from, long to, boolean reportProgress, boolean all) {
        this.context = context.getApplicationContext();
        this.from = from;
        this.to = to;
        this.reportProgress = reportProgress;
        this.all = all;
    }

    /**
     * Returns at once; each load ends with exactly one of onDataLoaded or onError, possibly after
     * some onProgress calls have already been posted. Loads queued from several places run one
     * after another in the order they were submitted.
     */
    public void load(final Callback callback) {
        EXECUTOR.execute(() -> {
            try {
                ArrayList<app.core.common.model.CallLog> loaded = importCalls(callback);
                mainHandler.post(() -> callback.onDataLoaded(loaded));
            } catch (Exception e) {
                // Any failure ends here and nothing reaches onDataLoaded; one example is the query
                // refusing a caller without the call-log permission.
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }

    private ArrayList<app.core.common.model.CallLog> importCalls(final Callback callback) {
        ArrayList<app.core.common.model.CallLog> loaded = new ArrayList<>();
        ArrayList<CallLogEntry> calls = new ArrayList<>();
        ArrayList<CallLogEntry> corrupt = new ArrayList<>();
        // A null selection and null args read every row; otherwise both bounds are inclusive.
        String selection = all ? null : CallLog.Calls.DATE + " >= ? AND " + CallLog.Calls.DATE + " <= ?";
        String[] args = all ? null : new String[]{String.valueOf(from), String.valueOf(to)};
        PrefsHelper prefs = new PrefsHelper(context);
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION,
                selection, args, CallLog.Calls.DATE + " ASC")) {
            // count is only used after moveToNext has succeeded, so it is at least 1 in the
            // division below.
            int count = cursor == null ? 0 : cursor.getCount();
            // Starts at -1 so the first row always posts a value, even 0.
            int lastPercent = -1;
            while (cursor != null && cursor.moveToNext()) {
                CallLogEntry entry = read(cursor, prefs);
                loaded.add(entry);
                // A row with an unknown type code, a date of 0 or less, or a missing or negative
                // duration has one of these fields empty and goes to corrupt; the returned list
                // still holds every row.
                if (StringUtils.isEmpty(entry.getCallType()) || StringUtils.isEmpty(entry.getDateTime())
                        || StringUtils.isEmpty(entry.getDuration())) {
                    corrupt.add(entry);
                } else {
                    calls.add(entry);
                }
                // Integer percentage of rows read: 3 rows give 33, 66 and 100, and with 200 rows
                // the first two give 0 and 1. Only changes are posted, so a load posts at most 101
                // times.
                final int percent = (cursor.getPosition() + 1) * 100 / count;
                if (reportProgress && percent != lastPercent) {
                    lastPercent = percent;
                    mainHandler.post(() -> callback.onProgress(percent));
                }
            }
        }
        CallLogRepository repository = CallLogRepository.getInstance(context);
        repository.saveCallLogs(calls);
        repository.saveCorruptCalls(corrupt);
        // A whole-log import records the current time, while a ranged import records the end of
        // its range.
        repository.setLastSyncDate(DateFormatter.formatMillis(all ? System.currentTimeMillis() : to, DateFormatter.DB_PATTERN));
        return loaded;
    }

    /** One call-log row; the SIM details come from the SIM record stored under the row's phone account id. */
    private static CallLogEntry read(Cursor cursor, PrefsHelper prefs) {
        CallLogEntry entry = new CallLogEntry();
        entry.setId(cursor.getLong(0));
        entry.setNumber(cursor.getString(1));
        entry.setName(cursor.isNull(2) ? "" : cursor.getString(2));
        entry.setCallType(callType(cursor.getInt(3)));
        long date = cursor.getLong(4);
        // The same epoch time is written three ways, and a date of 0 or less leaves all three
        // empty. The time uses a 12-hour clock, so 14:30 gives "02:30 PM".
        entry.setDateTime(date > 0 ? DateFormatter.formatMillis(date, DateFormatter.DB_PATTERN) : "");
        entry.setDate(date > 0 ? DateFormatter.formatMillis(date, AppConstants.DATE_FORMAT) : "");
        entry.setTime(date > 0 ? DateFormatter.formatMillis(date, "hh:mm aa") : "");
        entry.setDuration(cursor.isNull(5) || cursor.getLong(5) < 0 ? "" : String.valueOf(cursor.getLong(5)));
        String phoneAccountId = cursor.getString(6);
        entry.setPhoneAccountId(phoneAccountId);
        // The phone account id serves as the key of the SIM record; without a record the SIM
        // fields stay unset.
        SimInfo sim = StringUtils.isEmpty(phoneAccountId) ? null : prefs.getSimInfo(phoneAccountId);
        if (sim != null) {
            entry.setSimNumber(sim.getNumber());
            entry.setRawSimNumber(sim.getNumber());
            entry.setCountryCode(sim.getCountryCode());
            entry.setSimSlot(sim.getSlot());
        }
        return entry;
    }

    /**
     * Maps only the call-log codes 1, 2, 3 and 5; any other code gives "", which makes the row
     * corrupt.
     */
    private static String callType(int type) {
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                return "Incoming";
            case CallLog.Calls.OUTGOING_TYPE:
                return "Outgoing";
            case CallLog.Calls.MISSED_TYPE:
                return "Missed";
            case CallLog.Calls.REJECTED_TYPE:
                return "Rejected";
            default:
                return "";
        }
    }
}
