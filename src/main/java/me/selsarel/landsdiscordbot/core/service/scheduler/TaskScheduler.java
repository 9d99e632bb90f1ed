/*
 * Declares how work is handed to a scheduler: now, after a delay, or repeatedly, either plainly,
 * asynchronously, at a world location or for an entity. Each delay and period is read in the
 * TimeUnit passed with it. Most methods return a ScheduledTask2 for cancelling, while a few return
 * a future or a TaskHandle. The static helper ties a Runnable's outcome to a CompletableFuture.
 */
package me.selsarel.landsdiscordbot.core.service.scheduler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.core.service.scheduler.task.TaskHandle;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.ScheduledTask2;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.TaskResult;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TaskScheduler {

    @NotNull ScheduledTask2 runTask(@NotNull Runnable task);

    @NotNull ScheduledTask2 runTaskDelayed(@NotNull Runnable task, long delay, @NotNull TimeUnit unit);

    @NotNull ScheduledTask2 runTaskTimer(@NotNull Runnable task, long delay, long period, @NotNull TimeUnit unit);

    @NotNull ScheduledTask2 runTaskAsync(@NotNull Runnable task);

    @NotNull ScheduledTask2 runTaskAsyncDelayed(@NotNull Runnable task, long delay, @NotNull TimeUnit unit);

    @NotNull ScheduledTask2 runTaskAsyncTimer(@NotNull Runnable task, long delay, long period, @NotNull TimeUnit unit);

    @NotNull CompletableFuture<Void> runAtLocation(@NotNull Location location, @NotNull Runnable task);

    @NotNull TaskHandle<Void> runAtLocationDelayed(@NotNull Location location, @NotNull Runnable task, long delay, @NotNull TimeUnit unit);

    @NotNull ScheduledTask2 runAtLocationTimer(@NotNull Location location, @NotNull Runnable task, long delay, long period, @NotNull TimeUnit unit);

    /**
     * The retired runnable may be null; the TaskResult separates success from entity or scheduler
     * retirement.
     */
    @NotNull CompletableFuture<TaskResult> runForEntity(@NotNull Entity entity, @NotNull Runnable task, @Nullable Runnable retiredTask);

    @NotNull ScheduledTask2 runForEntityDelayed(@NotNull Entity entity, @NotNull Runnable task, @Nullable Runnable retiredTask, long delay, @NotNull TimeUnit unit);

    @NotNull ScheduledTask2 runForEntityTimer(@NotNull Entity entity, @NotNull Runnable task, @Nullable Runnable retiredTask, long delay, long period, @NotNull TimeUnit unit);

    /**
     * Runs the runnable and completes the future with the value; if the runnable throws, the future
     * completes exceptionally and the exception goes on to the scheduler.
     */
    static <T> void runAndComplete(@NotNull Runnable runnable, @NotNull CompletableFuture<T> future, @Nullable T value) {
        try {
            // Running first means waiters on the future resume only after the work has finished.
            runnable.run();
            // The value may be null, as the Void variants need.
            future.complete(value);
        } catch (RuntimeException | Error e) {
            future.completeExceptionally(e);
            // Example: a thrown IllegalStateException fails the future and still propagates.
            throw e;
        }
    }
}
