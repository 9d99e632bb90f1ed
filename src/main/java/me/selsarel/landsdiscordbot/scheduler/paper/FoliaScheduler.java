/*
 * Runs plugin tasks on Paper's region-threaded schedulers behind the TaskScheduler interface.
 * Plain sync tasks go to the global region scheduler and async tasks go to the async scheduler.
 * Location tasks go to the region scheduler that owns that location, and entity tasks go to the
 * entity's own scheduler. Async methods pass the caller's delay and unit straight through, while
 * the other methods convert them to game ticks with TickConverter. Calls that only need a handle
 * return a FoliaTask, and calls whose completion must be awaited return a CompletableFuture,
 * either alone or paired with the task in a TrackedTask.
 */
package me.selsarel.landsdiscordbot.scheduler.paper;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.server.scheduler.task.FoliaTask;
import me.selsarel.landsdiscordbot.server.scheduler.task.TrackedTask;
import me.selsarel.landsdiscordbot.core.service.scheduler.TaskScheduler;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.ScheduledTask2;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.TaskHandle;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.TaskResult;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FoliaScheduler implements TaskScheduler {

    /**
     * Fetched once in the constructor. The region and entity schedulers are instead looked up on
     * each call, because they depend on the location or entity.
     */
    private final GlobalRegionScheduler globalRegionScheduler;
    private final AsyncScheduler asyncScheduler;
    private final Plugin plugin;

    public FoliaScheduler(@NotNull Plugin plugin) {
        this.plugin = plugin;
        Server server = plugin.getServer();
        this.globalRegionScheduler = server.getGlobalRegionScheduler();
        this.asyncScheduler = server.getAsyncScheduler();
    }

    @Override
    public @NotNull ScheduledTask2 runTaskAsync(@NotNull Runnable runnable) {
        // The lambda ignores its Folia task argument, so the runnable never sees the task handle;
        // the same holds for each task lambda in this class.
        return new FoliaTask(asyncScheduler.runNow(plugin, task -> runnable.run()));
    }

    @Override
    public @NotNull ScheduledTask2 runTaskAsyncDelayed(@NotNull Runnable runnable, long delay, @NotNull TimeUnit timeUnit) {
        // Delay and unit reach the async scheduler unchanged, so no tick rounding or one-tick
        // minimum applies here.
        return new FoliaTask(asyncScheduler.runDelayed(plugin, task -> runnable.run(), delay, timeUnit));
    }

    @Override
    public @NotNull ScheduledTask2 runTaskAsyncTimer(@NotNull Runnable runnable, long delay, long interval, @NotNull TimeUnit timeUnit) {
        return new FoliaTask(asyncScheduler.runAtFixedRate(plugin, task -> runnable.run(), delay, interval, timeUnit));
    }

    @Override
    public @NotNull ScheduledTask2 runTask(@NotNull Runnable runnable) {
        return new FoliaTask(globalRegionScheduler.run(plugin, task -> runnable.run()));
    }

    @Override
    public @NotNull ScheduledTask2 runTaskDelayed(@NotNull Runnable runnable, long delay, @NotNull TimeUnit timeUnit) {
        // The check uses the raw value in its own unit. A delay of 0 seconds goes to runTask,
        // while 1 millisecond passes the check and is then raised from 0 to 1 tick.
        if (delay < 1) {
            return runTask(runnable);
        }

        // Sub-tick delays truncate to a minimum of one tick: 30 ms becomes 1 tick, 120 ms becomes 2 ticks.
        return new FoliaTask(globalRegionScheduler.runDelayed(plugin, task -> runnable.run(), Math.max(1, TickConverter.toTicks(delay, timeUnit))));
    }

    @Override
    public @NotNull ScheduledTask2 runTaskTimer(@NotNull Runnable runnable, long delay, long interval, @NotNull TimeUnit timeUnit) {
        // The delay and the interval are both clamped to at least one tick, so an interval under
        // 50 ms converts to 1 tick.
        return new FoliaTask(globalRegionScheduler.runAtFixedRate(plugin, task -> runnable.run(), Math.max(1, TickConverter.toTicks(delay, timeUnit)), Math.max(1, TickConverter.toTicks(interval, timeUnit))));
    }

    @Override
    public @NotNull CompletableFuture<Void> runAtLocation(@NotNull Location location, @NotNull Runnable runnable) {
        // The future completes once the runnable returns; if the runnable throws, the future
        // completes exceptionally.
        CompletableFuture<Void> future = new CompletableFuture<>();
        // execute returns no task, so the future is the only way to see completion; null is the
        // completion value of a Void future.
        plugin.getServer().getRegionScheduler().execute(plugin, location, () -> TaskScheduler.runAndComplete(runnable, future, null));

        return future;
    }

    @Override
    public @NotNull TaskHandle<Void> runAtLocationDelayed(@NotNull Location location, @NotNull Runnable runnable, long delay, @NotNull TimeUnit unit) {
        CompletableFuture<Void> future = new CompletableFuture<>();

        // Uses the same zero-delay split as runTaskDelayed. TrackedTask pairs the region task with
        // the future that runAndComplete finishes.
        if (delay < 1) {
            return new TrackedTask<>(plugin.getServer().getRegionScheduler().run(plugin, location, task -> TaskScheduler.runAndComplete(runnable, future, null)), future);
        }

        return new TrackedTask<>(plugin.getServer().getRegionScheduler().runDelayed(plugin, location, task -> TaskScheduler.runAndComplete(runnable, future, null), Math.max(1, TickConverter.toTicks(delay, unit))), future);
    }

    @Override
    public @NotNull ScheduledTask2 runAtLocationTimer(@NotNull Location location, @NotNull Runnable runnable, long delay, long period, @NotNull TimeUnit unit) {
        // Location timers clamp the delay and the period to at least one tick, as runTaskTimer
        // does.
        return new FoliaTask(plugin.getServer().getRegionScheduler().runAtFixedRate(plugin, location, task -> runnable.run(), Math.max(1, TickConverter.toTicks(delay, unit)), Math.max(1, TickConverter.toTicks(period, unit))));
    }

    @Override
    public @NotNull CompletableFuture<TaskResult> runForEntity(@NotNull Entity entity, @NotNull Runnable runnable, @Nullable Runnable retired) {
        CompletableFuture<TaskResult> future = new CompletableFuture<>();

        // When execute returns false the task was not scheduled, so the future is completed here
        // with SCHEDULER_RETIRED. Otherwise it completes later with SUCCESS or ENTITY_RETIRED. The
        // trailing 0 is the delay passed to execute.
        if (!entity.getScheduler().execute(plugin, () -> TaskScheduler.runAndComplete(runnable, future, TaskResult.SUCCESS), () -> {

            // The optional retired callback runs before the future completes, so code waiting for
            // ENTITY_RETIRED sees its effects.
            if (retired != null) {
                retired.run();
            }

            future.complete(TaskResult.ENTITY_RETIRED);
        }, 0)) {
            future.complete(TaskResult.SCHEDULER_RETIRED);
        }

        return future;
    }

    @Override
    public @NotNull ScheduledTask2 runForEntityDelayed(@NotNull Entity entity, @NotNull Runnable runnable, @Nullable Runnable retired, long delay, @NotNull TimeUnit unit) {
        if (delay < 1) {
            // Unlike runForEntity, this hands the retired callback to Folia unchanged, and no
            // future reports the outcome.
            return new FoliaTask(entity.getScheduler().run(plugin, task -> runnable.run(), retired));
        }

        return new FoliaTask(entity.getScheduler().runDelayed(plugin, task -> runnable.run(), retired, Math.max(1, TickConverter.toTicks(delay, unit))));
    }

    @Override
    public @NotNull ScheduledTask2 runForEntityTimer(@NotNull Entity entity, @NotNull Runnable runnable, @Nullable Runnable retired, long delay, long period, @NotNull TimeUnit unit) {
        return new FoliaTask(entity.getScheduler().runAtFixedRate(plugin, task -> runnable.run(), retired, Math.max(1, TickConverter.toTicks(delay, unit)), Math.max(1, TickConverter.toTicks(period, unit))));
    }
}
