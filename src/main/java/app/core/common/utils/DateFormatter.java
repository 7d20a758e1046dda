/*
 * Every helper builds a new SimpleDateFormat for each call, so no formatter is shared between
 * threads. Parsing goes through parse, which maps empty or unparseable text to null; formatDate,
 * toMillis and format turn that null into "" or 0. getOldestCallLogDate reads the device's log
 * directly, while getStartTime reads the repository's first stored call.
 */
package app.core.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.core.common.database.CallLogRepository;

/**
 * Dates as the app stores and shows them. Patterns are read and written with Locale.ENGLISH, so
 * text such as "02:30 PM" parses back the way it was formatted on any device.
 */
public final class DateFormatter {
    /** How the repository stores a call's date and time. */
    public static final String DB_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateFormatter() {
    }

    /** The value read with inPattern and written with outPattern; "" when it is empty or does not parse. */
    public static String formatDate(String inPattern, String outPattern, String value) {
        // For example, formatDate("yyyy-MM-dd", "dd MMM yyyy", "2024-03-05") gives "05 Mar 2024".
        Date date = parse(inPattern, value);
        return date == null ? "" : formatMillis(date.getTime(), outPattern);
    }

    /** Epoch milliseconds of the value read with the pattern; 0 when it is empty or does not parse. */
    public static long toMillis(String pattern, String value) {
        Date date = parse(pattern, value);
        return date == null ? 0 : date.getTime();
    }

    private static Date parse(String pattern, String value) {
        if (StringUtils.isEmpty(value)) return null;
        try {
            // Parsing is lenient and works on the trimmed value, so out-of-range fields roll over
            // instead of failing, and text after the matched pattern is ignored.
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatMillis(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    /** True when the whole value is a real date in the pattern, e.g. "2024-02-30" is not. */
    public static boolean isValid(String pattern, String value) {
        if (StringUtils.isEmpty(value)) return false;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Strict mode rejects field overflow that lenient parsing would roll into the next month.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        // The position check rejects trailing text: "2024-01-05x" parses but stops before the last
        // character.
        return format.parse(value, position) != null && position.getIndex() == value.length();
    }

    public static String getToday(String pattern) {
        return formatMillis(getCurrentMillis(), pattern);
    }

    public static long getCurrentMillis() {
        return System.currentTimeMillis();
    }

    /** Now, moved back by the given number of calendar months. */
    public static long getMillisMonthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        // Calendar arithmetic clamps the day: on 31 March, one month back gives the last day of
        // February, at the same time of day.
        calendar.add(Calendar.MONTH, -months);
        return calendar.getTimeInMillis();
    }

    public static String getDateMonthsAgo(int months, String pattern) {
        return formatMillis(getMillisMonthsAgo(months), pattern);
    }

    /** The day of the oldest call in the device's call log as "dd MMM yyyy"; "" when there is none. */
    public static String getOldestCallLogDate(Context context) {
        // Sorted ascending, so the first row is the oldest call; the query needs the call-log read
        // permission.
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.DATE}, null, null, CallLog.Calls.DATE + " ASC")) {
            // A zero or negative date counts as no call and gives "".
            if (cursor != null && cursor.moveToFirst() && cursor.getLong(0) > 0) {
                return formatMillis(cursor.getLong(0), "dd MMM yyyy");
            }
        } catch (SecurityException e) {
            // A denied permission gives "" just like an empty log; other failures are not caught.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A stored date ("yyyy-MM-dd", with or without the time after it) in the device's medium date
     * format; "" when it is empty or does not parse.
     */
    public static String format(Context context, String value) {
        // parse ignores text past the pattern, so a stored value with the time after the date
        // still reads.
        long millis = toMillis(AppConstants.DATE_FORMAT, value);
        // The medium format follows the device's locale and settings, unlike the fixed English
        // patterns above.
        return millis == 0 ? "" : android.text.format.DateFormat.getMediumDateFormat(context).format(new Date(millis));
    }

    /** Start of the stored history: the time of the oldest call in the repository, 0 when it is empty. */
    public static long getStartTime(Context context) {
        return toMillis(DB_PATTERN, CallLogRepository.getInstance(context).getFirstCallDate());
    }
}
