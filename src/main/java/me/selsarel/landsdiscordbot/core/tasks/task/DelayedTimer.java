/*
 * A periodic timer run through the plugin's scheduler rather than the shared executors, and
 * registered in TaskManager's timer set while active. Timers sort by delay through compareTo.
 * start schedules and registers, stop runs onStop, cancels and unregisters.
 */
package me.selsarel.landsdiscordbot.core.tasks.task;

import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.scheduler.paper.TickConverter;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.ScheduledTask2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DelayedTimer implements Comparable, Runnable, Schedulable {
    private final long delay;
    private final long interval;
    private ScheduledTask2 handle;

    public DelayedTimer(long delay, long interval) {
        this.delay = delay;
        this.interval = interval;
    }

    public int compareDelay(@NotNull DelayedTimer o) {
        // Unsigned comparison sorts any negative delay after all non-negative ones.
        return Long.compareUnsigned(delay, o.delay);
    }

    public void start() {
        // Delay and interval are kept in ticks and converted to seconds before being passed with
        // TimeUnit.SECONDS.
        handle = CorePlugin.getInstance().getScheduler().runTaskTimer(this, TickConverter.ticksToSeconds(this.getDelay()),
                TickConverter.ticksToSeconds(getInterval()), TimeUnit.SECONDS);
        CorePlugin.getInstance().getTaskManager().addSyncTimer(this);
    }

    @Override
    public void logError(Throwable e, @Nullable String message) {
        if (message == null) message = e.getMessage();

        CorePlugin.getInstance().logWarning("[Tasks] Error: " + message);
        e.printStackTrace();
    }

    @Override
    public long getDelay() {
        return delay;
    }

    @Override
    public long getInterval() {
        return interval;
    }

    /**
     * onStop runs first; failures from cancel, including when start was never called and the
     * handle is null, are ignored so the timer is still unregistered.
     */
    @Override
    public void stop() {
        try {
            onStop();
        } catch (Throwable e) {
            CorePlugin.getInstance().logError("Failed to call shutdown task for procedure.", e);
        }

        try {
            handle.cancel();
        } catch (Throwable ignored) {
        }

        CorePlugin.getInstance().getTaskManager().removeSyncTimer(this);
    }

    @Override
    public void onStop() {

    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Throws ClassCastException when compared with anything that is not a DelayedTimer.
        return this.compareDelay((DelayedTimer) o);
    }

}
