package me.selsarel.landsdiscordbot.util;

import java.util.concurrent.ThreadLocalRandom;

public final class Timings {
    private static final long MIN_DELAY_MILLIS = 60_000L;
    private static final long MAX_DELAY_MILLIS = 3_600_000L;

    /**
     * The class is for static use only and has no instances.
     */
    private Timings() {
    }

    /**
     * A random start delay between one minute (inclusive) and one hour (exclusive), so repeating
     * jobs of many servers do not all run at the same moment.
     */
    public static long randomDelayMillis() {
        // A new delay comes on each call. The per-thread generator needs no shared lock.
        return ThreadLocalRandom.current().nextLong(MIN_DELAY_MILLIS, MAX_DELAY_MILLIS);
    }
}
