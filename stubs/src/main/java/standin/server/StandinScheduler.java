// Stand-in server: the BukkitScheduler, driven by a 20-ticks-a-second main thread ("Server thread"); async tasks run on a pool.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandinScheduler implements BukkitScheduler {
    public static final long TICK_MILLIS = 50L;
    private static final long NO_REPEAT = -1L;

    private final Logger logger;
    private final AtomicInteger ids = new AtomicInteger(1);
    private final ConcurrentLinkedQueue<Task> pending = new ConcurrentLinkedQueue<>();
    private final PriorityQueue<Task> queue = new PriorityQueue<>(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService asyncPool;
    private final Thread mainThread;
    private final Object tickMonitor = new Object();
    private volatile boolean running = true;
    private volatile long currentTick = 0;

    StandinScheduler(Logger logger) {
        this.logger = logger;
        AtomicInteger asyncIds = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread thread = new Thread(r, "Craft Scheduler Thread - " + asyncIds.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        this.asyncPool = Executors.newCachedThreadPool(factory);
        this.mainThread = new Thread(this::loop, "Server thread");
        this.mainThread.setDaemon(true);
    }

    void start() {
        mainThread.start();
    }

    public boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /** Blocks the calling (non-main) thread until the given number of ticks has passed. */
    public void awaitTicks(long ticks) throws InterruptedException {
        if (isMainThread()) {
            throw new IllegalStateException("Cannot wait for ticks on the main thread");
        }
        long target = currentTick + ticks;
        synchronized (tickMonitor) {
            while (running && currentTick < target) {
                tickMonitor.wait(TICK_MILLIS * 4);
            }
        }
    }

    /** Runs the callable on the main thread and returns its result; inline when already on it. */
    public <T> T callOnMain(Callable<T> callable) throws Exception {
        if (isMainThread()) {
            return callable.call();
        }
        if (!running) {
            throw new IllegalStateException("The server is stopped");
        }
        Future<T> future = callSyncMethod(null, callable);
        try {
            return future.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception ex) {
                throw ex;
            }
            throw e;
        }
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            tick();
            next += TimeUnit.MILLISECONDS.toNanos(TICK_MILLIS);
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(sleep);
                } catch (InterruptedException e) {
                    if (!running) {
                        break;
                    }
                }
            } else {
                next = System.nanoTime();
            }
        }
        // Main-thread work posted while stopping still runs, so nothing waits for it forever.
        drainPending();
        Task task;
        while ((task = queue.poll()) != null) {
            if (task.sync && task.body instanceof FutureTask<?> futureTask) {
                futureTask.cancel(false);
            }
        }
    }

    private void drainPending() {
        Task task;
        while ((task = pending.poll()) != null) {
            queue.add(task);
        }
    }

    private void tick() {
        drainPending();
        long tick = currentTick;
        List<Task> repeat = new ArrayList<>();
        while (!queue.isEmpty() && queue.peek().nextRun <= tick) {
            Task task = queue.poll();
            if (task.cancelled) {
                tasks.remove(task.id);
                continue;
            }
            if (task.sync) {
                try {
                    task.body.run();
                } catch (Throwable t) {
                    logger.log(Level.WARNING, "Task #" + task.id + " for " + describe(task.owner) + " generated an exception", t);
                }
            } else {
                asyncPool.execute(() -> runAsync(task));
            }
            if (task.period > 0 && !task.cancelled) {
                task.nextRun = tick + task.period;
                repeat.add(task);
            } else if (task.sync || task.cancelled) {
                tasks.remove(task.id);
            }
        }
        queue.addAll(repeat);
        synchronized (tickMonitor) {
            currentTick = tick + 1;
            tickMonitor.notifyAll();
        }
    }

    private void runAsync(Task task) {
        try {
            task.body.run();
        } catch (Throwable t) {
            logger.log(Level.WARNING, "Plugin " + describe(task.owner) + " generated an exception while executing task " + task.id, t);
        } finally {
            if (task.period <= 0 || task.cancelled) {
                tasks.remove(task.id);
            }
        }
    }

    private static String describe(Plugin plugin) {
        return plugin == null ? "the server" : plugin.getDescription().getFullName();
    }

    private Task schedule(Plugin plugin, Runnable body, boolean sync, long delay, long period) {
        // CraftBukkit rejects a null plugin, but here a null plugin is accepted and marks
        // server-owned work, such as the tasks that callOnMain posts.
        if (plugin != null && !plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        if (delay < 0L) {
            delay = 0L;
        }
        if (period == 0L) {
            period = 1L;
        } else if (period < NO_REPEAT) {
            period = NO_REPEAT;
        }
        Task task = new Task(ids.getAndIncrement(), plugin, body, sync, period);
        task.nextRun = currentTick + delay;
        tasks.put(task.id, task);
        pending.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0L, NO_REPEAT);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0L, NO_REPEAT);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, NO_REPEAT);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, NO_REPEAT);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    private <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        schedule(plugin, future, true, 0L, NO_REPEAT);
        return future;
    }

    private void cancelTask(int taskId) {
        Task task = tasks.remove(taskId);
        if (task != null) {
            task.cancelled = true;
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks.values()) {
            if (task.owner != null && task.owner.equals(plugin)) {
                cancelTask(task.id);
            }
        }
    }

    /** Stops the tick loop and waits for running async tasks a little while. */
    void shutdown() {
        running = false;
        if (!isMainThread()) {
            mainThread.interrupt();
            try {
                mainThread.join(TimeUnit.SECONDS.toMillis(10));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        asyncPool.shutdown();
        try {
            if (!asyncPool.awaitTermination(5, TimeUnit.SECONDS)) {
                asyncPool.shutdownNow();
            }
        } catch (InterruptedException e) {
            asyncPool.shutdownNow();
            Thread.currentThread().interrupt();
        }
        synchronized (tickMonitor) {
            tickMonitor.notifyAll();
        }
    }

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable body;
        private final boolean sync;
        private final long period;
        private volatile long nextRun;
        private volatile boolean cancelled;

        private Task(int id, Plugin owner, Runnable body, boolean sync, long period) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }
}
