package me.selsarel.landsdiscordbot.core.tasks.task;

import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.core.CorePlugin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Runnable scheduled in milliseconds on one of TaskManager's executors and registered in its
 * task list while active. A task can be scheduled only while it has no future; stop cancels the
 * future, clears it and unregisters the task, so start may be called again afterwards.
 */
public abstract class RepeatingTask implements Runnable, Schedulable {

    private final long delay;
    private final long interval;
    /**
     * Null before start and after stop; non-null makes another schedule throw.
     */
    public ScheduledFuture<?> future;

    public RepeatingTask(long delay, long interval) {
        this.delay = delay;
        this.interval = interval;
    }

    /**
     * Throws NullPointerException with "not started yet" if the task has no future.
     */
    protected final long getRemainingDelay(@NotNull TimeUnit timeUnit) {
        return Objects.requireNonNull(this.future, "not started yet").getDelay(timeUnit);
    }

    public void start() {
        this.startTask(false, true);
    }

    private void schedule(ScheduledExecutorService executorService, boolean fixedDelay) {
        if (this.future != null) {
            throw new IllegalStateException("Task already started");
        } else {
            // Fixed delay measures each interval from the end of the previous run; fixed rate
            // measures it from the scheduled start times.
            this.future = fixedDelay ? executorService.scheduleWithFixedDelay(this, this.getDelay(), this.getInterval(), TimeUnit.MILLISECONDS) : executorService.scheduleAtFixedRate(this, this.getDelay(), this.getInterval(), TimeUnit.MILLISECONDS);
            CorePlugin.getInstance().getTaskManager().addAsyncTask(this);
        }
    }

    protected final void startTask(boolean isInterrupted, boolean fixedDelay) {
        final TaskManager tasksBank = CorePlugin.getInstance().getTaskManager();
        // The interrupted executor has one thread, so tasks placed there never run concurrently
        // with each other.
        this.schedule(isInterrupted ? tasksBank.getInterruptedExecutor() : tasksBank.getExecutor(), fixedDelay);
    }

    @Override
    public long getDelay() {
        return delay;
    }

    @Override
    public long getInterval() {
        return interval;
    }

    @Override
    public void logError(Throwable e, @Nullable String message) {
        if (message == null) message = e.getMessage();

        CorePlugin.logWarning("[Tasks] Error: " + message);
        e.printStackTrace();
    }

    @Override
    public void stop() {
        try {
            onStop();
        } catch (Throwable e) {
            CorePlugin.logError("Failed to call shutdown task for procedure.", e);
        }

        if (future != null) {
            // Passing false lets a run already in progress finish.
            future.cancel(false);
            future = null;
        }

        CorePlugin.getInstance().getTaskManager().removeAsyncTask(this);
    }

    @Override
    public void onStop() {

    }

}
