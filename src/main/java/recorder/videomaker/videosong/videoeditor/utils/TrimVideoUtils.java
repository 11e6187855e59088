/*
 * Formats millisecond times for on-screen labels.
 */
package recorder.videomaker.videosong.videoeditor.utils;

import java.util.Locale;

public class TrimVideoUtils {

    /**
     * Milliseconds as minutes and seconds, with hours in front when there are any: 65000 gives
     * "01:05" and 3725000 gives "1:02:05".
     */
    public static String formatTime(int millis) {
        // Milliseconds are truncated to whole seconds, so 999 gives 00:00.
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        // Without hours, minutes are not wrapped, so 3599000 gives 59:59.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
