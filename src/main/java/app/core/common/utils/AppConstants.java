/*
 * Holds one date pattern and four mutable static flags. Other classes read and write the flags
 * directly, with no synchronisation.
 */
package app.core.common.utils;

/**
 * App-wide constants and the flags the screens share while the app runs.
 */
public final class AppConstants {
    /** Date part of a stored call, the layout that "yyyy-MM-dd HH:mm:ss" starts with. */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /** Set when a call-log load is started or has delivered. */
    public static boolean isSyncing = false;
    /** Raised once per calendar day by MainActivity. */
    public static boolean dayChanged = false;
    /** Set once SplashActivity moves on. */
    public static boolean launched = false;
    /** Set when the corrupt-call screen has saved its calls. */
    public static boolean syncCompleted = false;

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private AppConstants() {
    }
}
