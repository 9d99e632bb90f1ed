/*
 * Pairs a Bukkit task with a CompletableFuture, so a caller can cancel through the inherited
 * ScheduledTask2 methods and wait on the result through getFuture. This class never completes the
 * future itself; the code that scheduled the task does.
 */
package me.selsarel.landsdiscordbot.server.scheduler.task;

import java.util.concurrent.CompletableFuture;

import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

import me.selsarel.landsdiscordbot.core.service.scheduler.task.TaskHandle;

public class BukkitFutureTask<T> extends BukkitTaskWrapper implements TaskHandle<T> {
    private final CompletableFuture<T> future;

    public BukkitFutureTask(BukkitTask task, CompletableFuture<T> future) {
        super(task);

        this.future = future;
    }

    @Override
    @NotNull
    public CompletableFuture<T> getFuture() {
        return future;
    }
}
