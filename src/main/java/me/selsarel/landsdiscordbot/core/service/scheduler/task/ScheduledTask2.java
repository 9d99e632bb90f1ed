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
     * Whether the task has finished or not.
     *
     * @return true if the task has finished
     */
    boolean isFinished();

    /**
     * Cancel the task.
     */
    void cancel();
}
