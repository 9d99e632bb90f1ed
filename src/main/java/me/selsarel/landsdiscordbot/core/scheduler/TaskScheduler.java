/*
 * Runs recurring tasks on one shared scheduler thread, wrapping each task so that a thrown error
 * is logged instead of escaping.
 */
package me.selsarel.landsdiscordbot.core.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.core.PluginCore;

/*
 * Handles scheduling tasks.
 */
public class TaskScheduler {
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);


    public static void schedule(Runnable runnable, int delay, int interval, TimeUnit timeUnit) {
        executor.scheduleAtFixedRate(
                () -> {
                    // This catch matters because with scheduleAtFixedRate an exception leaving the
                    // task cancels all of its later runs.
                    try {
                        runnable.run();
                    } catch (Throwable e) {
                        PluginCore.logError("Failed to run task", e);
                    }
                }, delay, interval, timeUnit);

    }

    public static void shutdown() {
        // Interrupts a running task and drops pending ones; scheduling after this is rejected by
        // the executor.
        executor.shutdownNow();
    }

}
