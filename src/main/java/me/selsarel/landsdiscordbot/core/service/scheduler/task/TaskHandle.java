package me.selsarel.landsdiscordbot.core.service.scheduler.task;

import java.util.concurrent.CompletableFuture;

/**
 * A {@link ScheduledTask2} with result.
 *
 * @param <T> Result type
 */
public interface TaskHandle<T> extends ScheduledTask2 {

    /**
     * The future that completes with the task's result of type T.
     */
    CompletableFuture<T> getFuture();
}
