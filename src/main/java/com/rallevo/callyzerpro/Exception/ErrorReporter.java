/*
 * Construction alone does the work, so callers create an instance and discard it. Both
 * constructors log at error level and pass the text to append, which prefixes the current time in
 * DB_PATTERN.
 */
package com.rallevo.callyzerpro.Exception;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import app.core.common.utils.DateFormatter;

/**
 * Reports a message or an exception when it is created: it goes to the log and is appended, with
 * the time, to LOGS.txt in the app's external files folder, the file FileUploadService mails. A
 * failure to write is only logged.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static final String LOG_FILE = "LOGS.txt";

    public ErrorReporter(Context context, String message) {
        Log.e(TAG, message);
        append(context, message);
    }

    public ErrorReporter(Context context, Exception exception) {
        Log.e(TAG, "reported", exception);
        // The file gets the full stack trace, causes included, not just the message.
        append(context, Log.getStackTraceString(exception));
    }

    private static void append(Context context, String text) {
        File file = new File(context.getExternalFilesDir(null), LOG_FILE);
        String time = DateFormatter.getToday(DateFormatter.DB_PATTERN);
        // Locking on the class keeps lines written from different threads of this process from
        // interleaving.
        synchronized (ErrorReporter.class) {
            // Append mode keeps earlier entries, so the file grows with each report.
            try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
                writer.println(time + " " + text);
            } catch (IOException e) {
                Log.e(TAG, "could not write " + file, e);
            }
        }
    }
}
