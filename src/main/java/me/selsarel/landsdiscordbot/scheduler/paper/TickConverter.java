/*
 * Converts time to game ticks at 50 ms each, and ticks back to seconds.
 */
package me.selsarel.landsdiscordbot.scheduler.paper;

import java.util.concurrent.TimeUnit;

public class TickConverter {

    public static long toTicks(long time, TimeUnit unit) {
        return unit.toMillis(time) / 50;
    }

    public static long ticksToSeconds(long ticks) {
        // The result never goes below one: 10 ticks gives 1 second, and 45 ticks gives 2.
        return Math.max(1, ticks / 20);
    }
}
