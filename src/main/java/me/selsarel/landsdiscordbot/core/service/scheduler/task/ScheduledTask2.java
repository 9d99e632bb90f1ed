package me.selsarel.landsdiscordbot.core.service.scheduler.task;

/**
 * Represents a scheduled task.
 */
public interface ScheduledTask2 {

    /**
     * Returns whether the task is cancelled or not.
     *
     * @return true if the task is cancelled
     */
    boolean isCancelled();

    /**
     * Whether the task runs on the server's main thread.
     *
     * @return true if the task is synchronous
     */
    boolean isSync();

    /**
     * Cancel the task.
     */
    void cancel();
}
