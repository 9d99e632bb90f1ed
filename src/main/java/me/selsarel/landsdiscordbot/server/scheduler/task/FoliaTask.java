package me.selsarel.landsdiscordbot.server.scheduler.task;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import me.selsarel.landsdiscordbot.core.service.scheduler.task.ScheduledTask2;

/**
 * Adapts a Paper threaded-regions ScheduledTask to ScheduledTask2 by forwarding cancel and the
 * cancelled state. isSync always reports false, whatever the wrapped task is.
 */
public class FoliaTask implements ScheduledTask2 {
    private final ScheduledTask task;

    public FoliaTask(ScheduledTask task) {
        this.task = task;
    }

    @Override
    public boolean isCancelled() {
        return task.isCancelled();
    }

    @Override
    public boolean isSync() {
        return false;
    }

    @Override
    public void cancel() {
        task.cancel();
    }
}
