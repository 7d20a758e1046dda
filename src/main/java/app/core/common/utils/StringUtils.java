/*
 * Stateless static helpers. isEmpty is the emptiness test that CallLogLoader, PrefsHelper and
 * DateFormatter use, and the phone helpers wrap Android's PhoneNumberUtils and libphonenumber.
 */
package app.core.common.utils;

import android.content.Context;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Text helpers: emptiness, call type codes, phone numbers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null and for text that is blank once trimmed. */
    public static boolean isEmpty(String value) {
        // For example, "  " counts as empty while " a " does not.
        return value == null || value.trim().length() == 0;
    }

    /**
     * The code a call type has in Android's call log (and in the React Native store): Incoming 1,
     * Outgoing 2, Missed 3, Rejected 5; -1 for anything else.
     */
    public static int getCallTypeCode(String callType) {
        // Matching ignores case, so "missed" gives 3; this reverses CallLogLoader's mapping from
        // codes to names.
        if ("Incoming".equalsIgnoreCase(callType)) return CallLog.Calls.INCOMING_TYPE;
        if ("Outgoing".equalsIgnoreCase(callType)) return CallLog.Calls.OUTGOING_TYPE;
        if ("Missed".equalsIgnoreCase(callType)) return CallLog.Calls.MISSED_TYPE;
        if ("Rejected".equalsIgnoreCase(callType)) return CallLog.Calls.REJECTED_TYPE;
        return -1;
    }

    /** Sets the migration status back to 1, so the next start of MigrationService runs it again. */
    public static void resetMigrationState(Context context) {
        AppPreferences.getInstance(context).putInt("migration_status", 1);
    }

    /** The number without its formatting, e.g. "+1 555-0100" gives "+15550100"; null when there is none. */
    public static String normalizeNumber(String number) {
        if (isEmpty(number)) return null;
        // Formatting such as spaces and dashes is dropped; if nothing usable is left, the result
        // is null.
        String normalized = PhoneNumberUtils.normalizeNumber(number);
        return isEmpty(normalized) ? null : normalized;
    }

    /** Only the digits of the text, "" for null. */
    public static String normalizeDigits(String number) {
        // Unlike normalizeNumber, this drops the plus too: "+1 555-0100" gives "15550100".
        return number == null ? "" : PhoneNumberUtil.normalizeDigitsOnly(number);
    }

    /** The number parsed for the region (e.g. "IN"); null when it does not parse. */
    public static Phonenumber.PhoneNumber parsePhoneNumber(String number, String regionCode) {
        try {
            // A number that starts with + is read by its own country code; the region only matters
            // for numbers without one.
            return PhoneNumberUtil.getInstance().parse(number, regionCode);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * The flag for CallLogRepository.getInstance(Context, boolean): a caller off the main thread
     * gets a repository instance of its own.
     */
    public static boolean getInstanceKey(Context context) {
        // A thread without a looper has a null myLooper, which also counts as off the main thread
        // and gives true.
        return Looper.myLooper() != Looper.getMainLooper();
    }
}
