/*
 * A repeating task that gathers pending AsyncTask objects, drops those no longer running, caps the
 * batch at maxSave and routes each entry to the first registered CollectionSaver that accepts it,
 * then starts every saver's save. Entries come from two sources: the concurrent queue filled by
 * enqueue from any thread, and the subclass's collect, which adds to a set seeded with the queue.
 * Subclasses must register savers through addSavers before the first run, or every entry is logged
 * as unmatched. Entries cut from an oversized batch stay queued and are retried on a later run.
 */
package me.selsarel.landsdiscordbot.core.tasks.saver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.service.async.AsyncTask;
import me.selsarel.landsdiscordbot.core.tasks.task.NamedThreadFactory;
import me.selsarel.landsdiscordbot.core.tasks.task.RepeatingTask;
import me.selsarel.landsdiscordbot.core.time.TimeUtil;

import org.jetbrains.annotations.NotNull;

public abstract class ChangeSaver extends RepeatingTask {
    /**
     * Caps how many entries one run saves, and is also the queue size at which collect stops being
     * called.
     */
    private final int maxSave;
    /**
     * Measured in seconds, since canSave compares it with TimeUtil.secondsSince.
     */
    private final int minSaveTime;
    private final ConcurrentLinkedQueue<AsyncTask> queue;
    private final List<CollectionSaver<?>> savers;
    private final Executor saveExecutor;

    /**
     * Defaults to at most 100 entries per run and a 300-second minimum for canSave.
     */
    public ChangeSaver() {
        this(100, 300);
    }

    public ChangeSaver(int maxSave, int minSaveTimeOver) {
        // Through RepeatingTask these are milliseconds, so the first run comes one second after
        // start and later runs one second apart.
        super(1000, 1000);
        this.queue = new ConcurrentLinkedQueue<>();
        this.savers = new ArrayList<>();
        // Four threads named from the plugin name, "database-saver" and a running counter; exposed
        // for savers through getSaveExecutor.
        this.saveExecutor = Executors.newFixedThreadPool(4, new NamedThreadFactory("database-saver"));
        this.maxSave = maxSave;
        this.minSaveTime = minSaveTimeOver;
    }

    public final @NotNull Executor getSaveExecutor() {
        return saveExecutor;
    }

    protected final void addSavers(@NotNull CollectionSaver<?>... collectionSavers) {
        this.savers.addAll(Arrays.asList(collectionSavers));
    }

    public final void enqueue(@NotNull AsyncTask save) {
        // Entries equal by equals are queued only once.
        if (queue.contains(save)) return;
        queue.add(save);
    }

    public final void dequeue(@NotNull AsyncTask save) {
        queue.remove(save);
    }

    /**
     * Adds entries to save into the given set, which already holds every queued entry.
     */
    public abstract void collect(Set<AsyncTask> saveables);

    /**
     * Savers are tried in registration order and only the first match gets the entry; unmatched
     * entries are logged and are not saved in this run.
     */
    protected final void saveAll(@NotNull List<AsyncTask> saveables) {
        for (AsyncTask saveable : saveables) {
            boolean found = false;

            for (CollectionSaver<?> saver : savers) {
                if (saver.shouldSave(saveable)) {
                    saver.add(saveable);
                    found = true;
                    break;
                }
            }

            if (!found) {
                CorePlugin.logWarning("Couldn't find collection saver for class: " + saveable.toString());
            }
        }
    }

    private void saveBatch(@NotNull List<AsyncTask> toSave) {
        if (toSave.isEmpty()) {
            return;
        }
        CorePlugin.logWithPrefix("ChangeSaver", "Got " + toSave.size() + " objects to save.");
        // Entries no longer running are dropped both from this batch and from the queue.
        toSave.removeIf(s -> {
            if (!s.isRunning()) {
                dequeue(s);
                return true;
            } else {
                return false;
            }
        });

        CorePlugin.logWithPrefix("ChangeSaver", "After filtering: " + toSave.size() + " Max: " + maxSave);
        if (toSave.isEmpty()) {
            return;
        }
        // With 150 entries and maxSave 100, the list is sorted and trimmed to a 100-entry view,
        // and the other 50 are not saved this run.
        if (toSave.size() > maxSave) {
            toSave.sort(AsyncTask::setFlags);
            // Keeps the first maxSave entries, for example 100 when maxSave is 100.
            toSave = toSave.subList(0, maxSave);
        }
        // Only entries actually being saved leave the queue, so trimmed queued entries wait for
        // the next run.
        queue.removeAll(toSave);

        // Clearing first leaves each saver holding only this run's entries.
        savers.forEach(CollectionSaver::clear);
        saveAll(toSave);

        // The futures from save are not awaited, so run can finish before the writes do.
        for (CollectionSaver<?> saver : savers) {
            saver.save();
        }
    }

    @Override
    public void run() {
        try {
            if (!CorePlugin.getInstance().getPlugin().isEnabled()) {
                return;
            }

            // Once the queue holds maxSave or more entries, collect is skipped and only queued
            // entries are saved.
            if (queue.size() < maxSave) {
                // A set, so objects collected by collect that are already queued are counted
                // once.
                final Set<AsyncTask> toSaveSet = new HashSet<>(queue);

                // A failing collect is logged but the queued entries already in the set are still
                // saved.
                try {
                    collect(toSaveSet);
                } catch (Throwable ex) {
                    logError(ex, "Failed to collect objects for saving");
                }

                saveBatch(new ArrayList<>(toSaveSet));
            } else {
                saveBatch(new ArrayList<>(queue));
            }
        } catch (Throwable ex) {
            // Catching everything here keeps an exception from reaching the scheduled executor,
            // which would stop further runs of this task.
            logError(ex, "Failed to run saver");
        }
    }

    /**
     * True only for a running, done entry whose timeout mark is at least minSaveTime seconds old,
     * e.g. 300 or more with the default.
     */
    protected boolean canSave(@NotNull AsyncTask changeSaveable) {
        return changeSaveable.isRunning()
                && changeSaveable.isDone()
                && TimeUtil.secondsSince(changeSaveable.getTimeoutMillis()) >= minSaveTime;
    }

    /**
     * Keeps entries that are done or completed; if filtering throws, the whole input is returned
     * unfiltered.
     */
    public static <T extends AsyncTask> Collection<T> filterForClose(Collection<T> saveables) {
        try {
            return saveables.stream().filter(c -> c.isDone() || c.isCompleted()).collect(Collectors.toList());
        } catch (Throwable ex) {
            CorePlugin.logError("Failed to filter saveables for close save", ex);
            return saveables;
        }
    }

}
