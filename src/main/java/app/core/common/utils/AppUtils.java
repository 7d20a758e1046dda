/*
 * Holds the application context, set once by initialize, so static helpers such as
 * CallUtils.isDialerBusy can reach system services.
 */
package app.core.common.utils;

import android.content.Context;

/**
 * Keeps the application context for helpers that are called without one.
 */
public final class AppUtils {
    static Context appContext;

    private AppUtils() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
