/*
 * Implements the plugin's TaskScheduler on the Bukkit scheduler, with this plugin as the owner of
 * every task. Delays and periods arrive in a caller-chosen TimeUnit and pass through
 * TickConverter.toTicks, because Bukkit schedules in ticks. Each returned BukkitTask is wrapped as
 * a BukkitTaskWrapper, or as a BukkitFutureTask when the caller also needs a CompletableFuture,
 * which TaskScheduler.runAndComplete fills in. Location and entity arguments, and the retired
 * callbacks, are never read. Location and entity work simply runs on the main thread. runTask and
 * runAtLocation run the work inline when they are already called on the main thread.
 */
package me.selsarel.landsdiscordbot.scheduler.paper;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import me.selsarel.landsdiscordbot.core.service.scheduler.TaskScheduler;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.ScheduledTask2;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.TaskHandle;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.TaskResult;
import me.selsarel.landsdiscordbot.server.scheduler.task.BukkitFutureTask;
import me.selsarel.landsdiscordbot.server.scheduler.task.BukkitTaskWrapper;

public class BukkitSchedulerAdapter implements TaskScheduler {
    private final Plugin plugin;
    private final BukkitScheduler scheduler;

    public BukkitSchedulerAdapter(Plugin plugin) {
        this.plugin = plugin;
        // The scheduler is looked up once here and reused for every call.
        this.scheduler = Bukkit.getScheduler();
    }

    @Override
    @NotNull
    public ScheduledTask2 runTaskAsync(@NotNull Runnable runnable) {
        // Runs on Bukkit's async pool and never on the main thread, so the runnable must not touch
        // world state.
        return new BukkitTaskWrapper(scheduler.runTaskAsynchronously(plugin, runnable));
    }

    @Override
    @NotNull
    public ScheduledTask2 runTaskAsyncDelayed(@NotNull Runnable runnable, long delay, @NotNull TimeUnit unit) {
        return new BukkitTaskWrapper(scheduler.runTaskLaterAsynchronously(plugin, runnable, TickConverter.toTicks(delay, unit)));
    }

    @Override
    @NotNull
    public ScheduledTask2 runTaskAsyncTimer(@NotNull Runnable runnable, long delay, long period, @NotNull TimeUnit unit) {
        return new BukkitTaskWrapper(scheduler.runTaskTimerAsynchronously(plugin, runnable, TickConverter.toTicks(delay, unit), TickConverter.toTicks(period, unit)));
    }

    @Override
    @NotNull
    public ScheduledTask2 runTask(@NotNull Runnable runnable) {
        // Already on the main thread, the work runs at once and NO_OP_TASK is returned, since
        // there is no scheduled task left to cancel or inspect.
        if (Bukkit.isPrimaryThread()) {
            runnable.run();
            return NO_OP_TASK;
        } else {
            return new BukkitTaskWrapper(scheduler.runTask(plugin, runnable));
        }
    }

    @Override
    @NotNull
    public ScheduledTask2 runTaskDelayed(@NotNull Runnable runnable, long delay, @NotNull TimeUnit unit) {
        // Any delay below 1, in any unit, is treated as immediate. For example, delay 0 called on
        // the main thread runs inline through runTask. A delay of 1 or more goes to runTaskLater
        // with whatever tick count toTicks gives.
        if (delay < 1) {
            return runTask(runnable);
        } else {
            return new BukkitTaskWrapper(scheduler.runTaskLater(plugin, runnable, TickConverter.toTicks(delay, unit)));
        }
    }

    @Override
    @NotNull
    public ScheduledTask2 runTaskTimer(@NotNull Runnable runnable, long delay, long period, @NotNull TimeUnit unit) {
        // This repeats on the main thread until it is cancelled through the returned wrapper.
        return new BukkitTaskWrapper(scheduler.runTaskTimer(plugin, runnable, TickConverter.toTicks(delay, unit), TickConverter.toTicks(period, unit)));
    }

    @Override
    @NotNull
    public CompletableFuture<Void> runAtLocation(@NotNull Location location, @NotNull Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();

        // Inline path: the runnable runs before this method returns. If it throws, the exception
        // reaches the caller and the future stays incomplete.
        if (Bukkit.isPrimaryThread()) {
            runnable.run();
            future.complete(null);
        } else {
            // If the runnable throws, the future completes exceptionally.
            scheduler.runTask(plugin, () -> TaskScheduler.runAndComplete(runnable, future, null));
        }

        return future;
    }

    @Override
    @NotNull
    public TaskHandle<Void> runAtLocationDelayed(@NotNull Location location, @NotNull Runnable runnable, long delay, @NotNull TimeUnit unit) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        // The handle carries both the Bukkit task and the future. Cancelling the handle cancels
        // only the Bukkit task, so a cancelled run leaves the future uncompleted.
        return new BukkitFutureTask<>(scheduler.runTaskLater(plugin, () -> TaskScheduler.runAndComplete(runnable, future, null), TickConverter.toTicks(delay, unit)), future);
    }

    @Override
    @NotNull
    public ScheduledTask2 runAtLocationTimer(@NotNull Location location, @NotNull Runnable runnable, long delay, long period, @NotNull TimeUnit unit) {
        // The location is not used; this is a plain main-thread timer, the same as runTaskTimer.
        return new BukkitTaskWrapper(scheduler.runTaskTimer(plugin, runnable, TickConverter.toTicks(delay, unit), TickConverter.toTicks(period, unit)));
    }

    @Override
    @NotNull
    public CompletableFuture<TaskResult> runForEntity(@NotNull Entity entity, @NotNull Runnable runnable, @Nullable Runnable taskRetired) {
        CompletableFuture<TaskResult> future = new CompletableFuture<>();

        // Always deferred to the scheduler, even when called on the main thread, unlike
        // runAtLocation. The future never reports a retired entity, and taskRetired is never run.
        scheduler.runTask(plugin, () -> TaskScheduler.runAndComplete(runnable, future, TaskResult.SUCCESS));

        return future;
    }

    /**
     * The future completes with SUCCESS after the delay, or exceptionally if the runnable throws.
     * The entity and the retired callback are not used.
     */
    @NotNull
    public TaskHandle<TaskResult> runAtEntityLater(@NotNull Entity entity, @NotNull Runnable runnable, @Nullable Runnable retired, long delay, @NotNull TimeUnit unit) {
        CompletableFuture<TaskResult> future = new CompletableFuture<>();

        return new BukkitFutureTask<>(scheduler.runTaskLater(plugin, () -> TaskScheduler.runAndComplete(runnable, future, TaskResult.SUCCESS), TickConverter.toTicks(delay, unit)), future);
    }

    @Override
    @NotNull
    public ScheduledTask2 runForEntityTimer(@NotNull Entity entity, @NotNull Runnable runnable, @Nullable Runnable retired, long delay, long period, @NotNull TimeUnit unit) {
        // A plain main-thread timer: the entity and the retired callback are not used.
        return new BukkitTaskWrapper(scheduler.runTaskTimer(plugin, runnable, TickConverter.toTicks(delay, unit), TickConverter.toTicks(period, unit)));
    }

    @Override
    @NotNull
    public ScheduledTask2 runForEntityDelayed(@NotNull Entity entity, @NotNull Runnable runnable, @Nullable Runnable retired, long delay, @NotNull TimeUnit unit) {
        // The returned BukkitFutureTask is also a ScheduledTask2, so the caller gets the task but
        // not its future through this declared type.
        return runAtEntityLater(entity, runnable, retired, delay,unit);
    }

    // no-op task
    public static ScheduledTask2 NO_OP_TASK = new ScheduledTask2() {
        // Stands in for work that has already run inline. It never reports cancelled, reports not
        // sync, and its cancel does nothing.
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isSync() {
            return false;
        }

        @Override
        public void cancel() {
        }
    };
}
