/*
 * Two process-wide booleans, both false when the class loads. The private constructor blocks
 * instances.
 */
package app.core.common.utils;

/**
 * Flags of the migration into the React Native store, kept while the process lives.
 */
public final class AppFlags {
    public static boolean isFreshInstall = false;
    public static boolean isMigrationUpdated = false;

    private AppFlags() {
    }
}
