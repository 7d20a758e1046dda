/*
 * format splits the seconds by division and remainder. toSeconds scans the text with PART and adds
 * up every number-and-unit pair it finds, so format's output for a non-negative count reads back
 * to the same count.
 */
package app.core.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Call durations: seconds to "1h 2m 3s" and back.
 */
public final class DurationFormatter {
    private static final Pattern PART = Pattern.compile("(\\d+)\\s*([hms])");

    private DurationFormatter() {
    }

    /** 3723 gives "1h 2m 3s", 123 gives "2m 3s" and 3 gives "3s"; larger units are left out while zero. */
    public static String format(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long rest = seconds % 60;
        // Once hours show, minutes show too, even when zero: 3600 gives "1h 0m 0s".
        if (hours > 0) return hours + "h " + minutes + "m " + rest + "s";
        if (minutes > 0) return minutes + "m " + rest + "s";
        return rest + "s";
    }

    /** "1h 00m 5s" gives 3605; parts may be missing or zero-padded, and text without parts gives 0. */
    public static long toSeconds(String text) {
        long seconds = 0;
        if (text == null) return 0;
        Matcher matcher = PART.matcher(text);
        // Pairs may come in any order and repeated units add up, so "1m 1m" gives 120; text
        // between pairs is skipped.
        while (matcher.find()) {
            long value = Long.parseLong(matcher.group(1));
            switch (matcher.group(2)) {
                case "h":
                    seconds += value * 3600;
                    break;
                case "m":
                    seconds += value * 60;
                    break;
                default:
                    seconds += value;
                    break;
            }
        }
        return seconds;
    }
}
