package me.selsarel.landsdiscordbot.server.scheduler.task;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.core.service.scheduler.task.TaskHandle;

/**
 * The FoliaTask counterpart of BukkitFutureTask: it pairs a region-scheduler task with a
 * CompletableFuture. Callers cancel through FoliaTask and observe completion through getFuture,
 * and the code that scheduled the task completes the future.
 */
public class TrackedTask<T> extends FoliaTask implements TaskHandle<T> {
    private final CompletableFuture<T> future;

    public TrackedTask(ScheduledTask task, CompletableFuture<T> future) {
        super(task);

        this.future = future;
    }

    @Override
    public CompletableFuture<T> getFuture() {
        return future;
    }
}
