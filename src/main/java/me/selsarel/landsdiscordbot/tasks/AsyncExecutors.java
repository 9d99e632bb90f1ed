/*
 * Holds three process-wide executors that init creates once: a fixed pool of the given size and
 * two single-thread executors, each of which runs its tasks one at a time in submission order.
 * init must be called with a positive count before runAsync or runSync, and before the getters
 * return anything but null.
 */
package me.selsarel.landsdiscordbot.tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.selsarel.landsdiscordbot.core.tasks.task.NamedThreadFactory;

public class AsyncExecutors {
    private static Executor asyncExecutor;
    private static Executor syncExecutor;
    private static Executor syncSecondaryExecutor;

    private AsyncExecutors() {
    }

    public static Executor getAsyncExecutor() {
        return asyncExecutor;
    }

    public static void init(int asyncThreadsAmount) {
        // Only the pool is checked here. After a call with a count below 1, every field stays null
        // and a later init call is still allowed.
        if (asyncExecutor != null) {
            throw new IllegalStateException("Already initialized.");
        }

        if (asyncThreadsAmount < 1) {
            return;
        }

        asyncExecutor = Executors.newFixedThreadPool(asyncThreadsAmount, new NamedThreadFactory("executors-async"));
        syncExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("executors-sync"));
        syncSecondaryExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("executors-sync-secondary"));
    }

    public static Executor getSyncSecondaryExecutor() {
        return syncSecondaryExecutor;
    }

    public static void runAsync(Runnable r) {
        asyncExecutor.execute(r);
    }

    public static void runSync(Runnable r) {
        syncExecutor.execute(r);
    }
}
