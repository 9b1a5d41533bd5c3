/*
 * Formats a millisecond duration as m:ss, or as h:mm:ss once it reaches an hour, clamping negative
 * input to 0:00. formatDurationUs converts microseconds first and always uses Locale.US.
 */
package app.ui;

import java.util.Locale;

public final class DurationFormatter {
    public static String formatDuration(long durationMs, Locale locale) {
        // Integer division drops sub-second parts. For example, 3725000 ms is 3725 s, which gives
        // 1:02:05, and 65000 ms gives 1:05.
        long seconds = durationMs / 1000;
        long validSeconds = seconds < 0 ? 0 : seconds;

        long hours = validSeconds / 3600;
        long minutes = (validSeconds % 3600) / 60;
        long secs = validSeconds % 60;

        if (hours > 0) {
            return String.format(locale, "%d:%02d:%02d", hours, minutes, secs);
        } else {
            return String.format(locale, "%d:%02d", minutes, secs);
        }
    }

    public static String formatDurationUs(long durationUs) {
        Locale locale = Locale.US;
        return formatDuration(durationUs / 1000, locale);
    }
}
