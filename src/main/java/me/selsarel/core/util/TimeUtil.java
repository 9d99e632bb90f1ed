/*
 * Returns the time elapsed since a start in epoch milliseconds as an int, formatted with a
 * DurationFormatUtils pattern such as "m" and then parsed.
 */
package me.selsarel.core.util;

import org.apache.commons.lang.time.DurationFormatUtils;

public class TimeUtil {

    private TimeUtil() {
    }

    public static int getElapsedInt(final long start, final String format) {
        return Double.valueOf(Double.parseDouble(
                DurationFormatUtils.formatPeriod(start, System.currentTimeMillis(), format))).intValue();
    }
}
