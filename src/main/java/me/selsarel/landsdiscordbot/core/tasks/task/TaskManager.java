/*
 * Owns the two executors that repeating tasks run on and keeps registries of started repeating
 * tasks and timers, which those classes add and remove themselves from. shutdown first shuts down
 * both executors, then stops every registered timer and task. Stopping goes through each object's
 * stop, which removes it from the registry being walked, so the registries are copied before
 * iteration.
 */
package me.selsarel.landsdiscordbot.core.tasks.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import me.selsarel.landsdiscordbot.core.CorePlugin;

public class TaskManager {

    private final ScheduledExecutorService executor;
    private final ScheduledExecutorService interruptedExecutor;
    private final Collection<RepeatingTask> asyncTasks;
    private final Set<DelayedTimer> syncTasks;

    {
        // Five threads for tasks scheduled through getExecutor.
        this.executor = Executors.newScheduledThreadPool(5, new NamedThreadFactory("async"));
        // One thread for tasks started with isInterrupted set.
        this.interruptedExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("async-interrupted"));
        // Copy-on-write so tasks can unregister themselves while another thread walks the list.
        this.asyncTasks = new CopyOnWriteArrayList<>();
        // Kept by identity, so timers with the same delay are all held.
        this.syncTasks = ConcurrentHashMap.newKeySet();
    }

    public ScheduledExecutorService getExecutor() {
        return executor;
    }

    public ScheduledExecutorService getInterruptedExecutor() {
        return interruptedExecutor;
    }

    public void addAsyncTask(RepeatingTask asynchTimerTask) {
        this.asyncTasks.add(asynchTimerTask);
    }

    public void addSyncTimer(DelayedTimer timer) {
        this.syncTasks.add(timer);
    }

    public void removeAsyncTask(RepeatingTask asynchTimerTask) {
        this.asyncTasks.remove(asynchTimerTask);
    }

    public void removeSyncTimer(DelayedTimer timer) {
        this.syncTasks.remove(timer);
    }

    /**
     * With the executors' default policy, shutdown lets running work finish but cancels pending
     * periodic runs.
     */
    public void shutdown() {
        try {
            executor.shutdown();
            interruptedExecutor.shutdown();
        } catch (Throwable e) {
            CorePlugin.logError("Failed to shutdown async tasks.", e);
        }

        try {
            // A copy is iterated because each stop removes the timer from syncTasks; a failing
            // stop is ignored so the rest are still stopped.
            new ArrayList<>(syncTasks).forEach(t -> {
                try {
                    t.stop();
                } catch (Throwable ignored) {
                }
            });

            // Same copying as above, since stop calls removeAsyncTask.
            new ArrayList<>(asyncTasks).forEach(t -> {
                try {
                    t.stop();
                } catch (Throwable ignored) {
                }
            });
        } catch (Throwable e) {
            CorePlugin.logError("Failed to shutdown sync tasks.", e);
        }
    }

}
