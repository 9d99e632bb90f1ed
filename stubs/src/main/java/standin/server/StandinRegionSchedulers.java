// Stand-in server: Paper/Folia's region, global, entity and async schedulers; region work runs on the one tick loop.
package standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class StandinRegionSchedulers {
    private StandinRegionSchedulers() {
    }

    /** A region-scheduler task; the body gets this task, so it can cancel itself. */
    static final class Task implements ScheduledTask {
        private final Plugin plugin;
        private final Consumer<ScheduledTask> body;
        private final boolean repeating;
        private volatile ExecutionState state = ExecutionState.IDLE;
        private volatile BukkitTask bukkitTask;
        private volatile ScheduledFuture<?> future;

        Task(Plugin plugin, Consumer<ScheduledTask> body, boolean repeating) {
            this.plugin = plugin;
            this.body = body;
            this.repeating = repeating;
        }

        void run() {
            if (state == ExecutionState.CANCELLED || state == ExecutionState.FINISHED) {
                return;
            }
            state = ExecutionState.RUNNING;
            try {
                body.accept(this);
            } finally {
                if (state == ExecutionState.CANCELLED_RUNNING) {
                    state = ExecutionState.CANCELLED;
                } else if (state == ExecutionState.RUNNING) {
                    state = repeating ? ExecutionState.IDLE : ExecutionState.FINISHED;
                }
            }
        }

        @Override
        public Plugin getOwningPlugin() {
            return plugin;
        }

        @Override
        public boolean isRepeatingTask() {
            return repeating;
        }

        @Override
        public synchronized CancelledState cancel() {
            switch (state) {
                case IDLE -> state = ExecutionState.CANCELLED;
                case RUNNING -> {
                    state = ExecutionState.CANCELLED_RUNNING;
                    stop();
                    return repeating ? CancelledState.NEXT_RUNS_CANCELLED : CancelledState.RUNNING;
                }
                case FINISHED -> {
                    return CancelledState.ALREADY_EXECUTED;
                }
                default -> {
                    return repeating && state == ExecutionState.CANCELLED_RUNNING ? CancelledState.NEXT_RUNS_CANCELLED_ALREADY : CancelledState.CANCELLED_ALREADY;
                }
            }
            stop();
            return CancelledState.CANCELLED_BY_CALLER;
        }

        private void stop() {
            if (bukkitTask != null) {
                bukkitTask.cancel();
            }
            if (future != null) {
                future.cancel(false);
            }
        }

        @Override
        public ExecutionState getExecutionState() {
            return state;
        }
    }

    private static Task onTickLoop(StandinScheduler scheduler, Plugin plugin, Consumer<ScheduledTask> body, long delay, long period) {
        Task task = new Task(plugin, body, period > 0);
        task.bukkitTask = period > 0 ? scheduler.runTaskTimer(plugin, task::run, delay, period) : scheduler.runTaskLater(plugin, task::run, delay);
        return task;
    }

    static final class Global implements GlobalRegionScheduler {
        private final StandinScheduler scheduler;

        Global(StandinScheduler scheduler) {
            this.scheduler = scheduler;
        }

        @Override
        public void execute(Plugin plugin, Runnable run) {
            scheduler.runTask(plugin, run);
        }

        @Override
        public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
            return onTickLoop(scheduler, plugin, task, 0, -1);
        }

        @Override
        public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
            if (delayTicks < 1) {
                throw new IllegalArgumentException("Delay ticks may not be <= 0");
            }
            return onTickLoop(scheduler, plugin, task, delayTicks, -1);
        }

        @Override
        public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
            if (initialDelayTicks < 1 || periodTicks < 1) {
                throw new IllegalArgumentException("Initial delay and period ticks may not be <= 0");
            }
            return onTickLoop(scheduler, plugin, task, initialDelayTicks, periodTicks);
        }
    }

    static final class Region implements RegionScheduler {
        private final Global global;

        Region(Global global) {
            this.global = global;
        }

        @Override
        public void execute(Plugin plugin, Location location, Runnable run) {
            // The location is ignored and every call goes to the global tick loop, whereas Folia
            // runs region tasks on the thread of the region that owns that location.
            global.execute(plugin, run);
        }

        @Override
        public ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task) {
            return global.run(plugin, task);
        }

        @Override
        public ScheduledTask runDelayed(Plugin plugin, Location location, Consumer<ScheduledTask> task, long delayTicks) {
            return global.runDelayed(plugin, task, delayTicks);
        }

        @Override
        public ScheduledTask runAtFixedRate(Plugin plugin, Location location, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
            return global.runAtFixedRate(plugin, task, initialDelayTicks, periodTicks);
        }
    }

    static final class Async implements AsyncScheduler {
        private final ScheduledExecutorService timer;
        private final Map<Task, Boolean> tasks = new ConcurrentHashMap<>();

        Async() {
            AtomicInteger ids = new AtomicInteger();
            this.timer = Executors.newScheduledThreadPool(2, r -> {
                Thread thread = new Thread(r, "Folia Async Scheduler Thread #" + ids.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });
        }

        private ScheduledTask schedule(Plugin plugin, Consumer<ScheduledTask> body, long delay, long period, TimeUnit unit) {
            if (!plugin.isEnabled()) {
                throw new IllegalStateException("Plugin attempted to register task while disabled");
            }
            Task task = new Task(plugin, body, period > 0);
            tasks.put(task, Boolean.TRUE);
            Runnable run = () -> {
                try {
                    task.run();
                } catch (Throwable t) {
                    plugin.getLogger().log(java.util.logging.Level.WARNING, "Async task of " + plugin.getName() + " failed", t);
                } finally {
                    if (!task.isRepeatingTask() || task.isCancelled()) {
                        tasks.remove(task);
                    }
                }
            };
            task.future = period > 0 ? timer.scheduleAtFixedRate(run, delay, period, unit) : timer.schedule(run, delay, unit);
            return task;
        }

        @Override
        public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
            return schedule(plugin, task, 0, -1, TimeUnit.MILLISECONDS);
        }

        @Override
        public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
            return schedule(plugin, task, delay, -1, unit);
        }

        @Override
        public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
            if (period < 1) {
                throw new IllegalArgumentException("Period may not be <= 0");
            }
            return schedule(plugin, task, initialDelay, period, unit);
        }

        @Override
        public void cancelTasks(Plugin plugin) {
            for (Task task : tasks.keySet()) {
                if (task.getOwningPlugin().equals(plugin)) {
                    task.cancel();
                    tasks.remove(task);
                }
            }
        }

        void shutdown() {
            timer.shutdownNow();
        }
    }

    /** The scheduler of one entity: tasks run on the tick loop while the entity is valid, else the retired callback runs once. */
    static final class Entity implements EntityScheduler {
        private final StandinScheduler scheduler;
        private final BooleanSupplier valid;

        Entity(StandinScheduler scheduler, BooleanSupplier valid) {
            this.scheduler = scheduler;
            this.valid = valid;
        }

        /**
         * Entity validity is checked only when a task comes due on the tick loop, whereas Paper's
         * entity scheduler runs the retired callbacks as soon as the entity is removed; here the
         * task cancels itself on its first run after the entity turns invalid, and the retired
         * callback runs at most once for each guarded task.
         */
        private Consumer<ScheduledTask> guard(Consumer<ScheduledTask> body, Runnable retired) {
            boolean[] retiredRun = {false};
            return task -> {
                if (valid.getAsBoolean()) {
                    body.accept(task);
                } else {
                    task.cancel();
                    if (retired != null && !retiredRun[0]) {
                        retiredRun[0] = true;
                        retired.run();
                    }
                }
            };
        }

        @Override
        public boolean execute(Plugin plugin, Runnable run, Runnable retired, long delay) {
            if (!valid.getAsBoolean()) {
                return false;
            }
            onTickLoop(scheduler, plugin, guard(task -> run.run(), retired), Math.max(0, delay), -1);
            return true;
        }

        @Override
        public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
            return valid.getAsBoolean() ? onTickLoop(scheduler, plugin, guard(task, retired), 0, -1) : null;
        }

        @Override
        public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
            if (delayTicks < 1) {
                throw new IllegalArgumentException("Delay ticks may not be <= 0");
            }
            return valid.getAsBoolean() ? onTickLoop(scheduler, plugin, guard(task, retired), delayTicks, -1) : null;
        }

        @Override
        public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long initialDelayTicks, long periodTicks) {
            if (initialDelayTicks < 1 || periodTicks < 1) {
                throw new IllegalArgumentException("Initial delay and period ticks may not be <= 0");
            }
            return valid.getAsBoolean() ? onTickLoop(scheduler, plugin, guard(task, retired), initialDelayTicks, periodTicks) : null;
        }
    }
}
