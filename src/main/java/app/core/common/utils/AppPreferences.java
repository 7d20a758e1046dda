/*
 * Subclass of PrefsHelper that adds nothing but a factory method.
 */
package app.core.common.utils;

import android.content.Context;

/**
 * The settings under the name some screens and services use; the same stored values as PrefsHelper.
 */
public class AppPreferences extends PrefsHelper {

    public AppPreferences(Context context) {
        super(context);
    }

    /**
     * Returns a new instance on every call rather than a shared one.
     */
    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }
}
