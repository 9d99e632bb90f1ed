/*
 * Keeps start times by integer id in one static map shared by the process. markTime stores the
 * current time. getElapsed formats the span since that time with a DurationFormatUtils pattern and
 * parses it as a long. An id that was never marked counts from now, so it reads about zero.
 */
package me.selsarel.landsdiscordbot.status;

import java.util.HashMap;

import org.apache.commons.lang.time.DurationFormatUtils;

public class TimeTracker {
    private final static HashMap<Integer, Long> timestamps = new HashMap<>();

    public static void markTime(final int id) {
        timestamps.put(id, System.currentTimeMillis());
    }

    public static long getTime(final int id) {
        return timestamps.getOrDefault(id, System.currentTimeMillis());
    }

    public static long getElapsed(final int id, final String format) {
        return Long.parseLong(DurationFormatUtils.formatPeriod(getTime(id), System.currentTimeMillis(), format));
    }
}
