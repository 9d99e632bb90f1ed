package me.selsarel.landsdiscordbot.core.time;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class TimeUtil {
    private TimeUtil() {
    }

    public static int secondsSince(long start) {
        return elapsedSince(start, "s");
    }

    public static int elapsedSince(long start, String format) {
        // The formatted period is parsed back to a number; "s" gives whole seconds, e.g. 2500 ms
        // elapsed yields 2.
        return Double.valueOf(Double.parseDouble(DurationFormatUtils.formatPeriod(start, System.currentTimeMillis(), format))).intValue();
    }
}
