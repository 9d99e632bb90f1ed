/*
 * Adapts a BukkitTask to the plugin's ScheduledTask2 by forwarding the cancel, cancelled-state and
 * sync-state calls to it. It also exposes the wrapped task for callers that need Bukkit-specific
 * access.
 */
package me.selsarel.landsdiscordbot.server.scheduler.task;

import org.bukkit.scheduler.BukkitTask;

import me.selsarel.landsdiscordbot.core.service.scheduler.task.ScheduledTask2;

public class BukkitTaskWrapper implements ScheduledTask2 {
    private final BukkitTask task;

    public BukkitTaskWrapper(BukkitTask task) {
        this.task = task;
    }

    /**
     * Gives direct access to the underlying Bukkit task. Changes made through it are seen by this
     * wrapper, since it reads the task state on every call.
     */
    public BukkitTask getTask() {
        return this.task;
    }

    @Override
    public boolean isCancelled() {
        return this.task.isCancelled();
    }

    @Override
    public boolean isSync() {
        return this.task.isSync();
    }

    @Override
    public void cancel() {
        this.task.cancel();
    }
}
