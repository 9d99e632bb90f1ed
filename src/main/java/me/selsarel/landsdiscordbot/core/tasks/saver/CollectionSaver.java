/*
 * Holds the entries ChangeSaver routes to one saver and writes them through the subclass's
 * saveAsync. Access to items is guarded by locking on the collection itself.
 */
package me.selsarel.landsdiscordbot.core.tasks.saver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.service.async.AsyncTask;

public abstract class CollectionSaver<T extends AsyncTask> {
    protected final Collection<T> items = new ArrayList<>();

    public final void add(AsyncTask t) {
        synchronized (items) {
            items.add((T) t);
        }
    }

    /**
     * ChangeSaver gives an entry only to the first saver returning true.
     */
    public abstract boolean shouldSave(Object object);

    public final int size() {
        return this.items.size();
    }

    protected final void clear() {
        synchronized (items) {
            this.items.clear();
        }
    }

    /**
     * Returns at once for an empty collection; otherwise a snapshot is taken, and after the write,
     * successful or failed, just the snapshot entries are removed, so entries added meanwhile stay
     * for a later save.
     */
    public final CompletableFuture<Void> save() {
        if (items.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }

        CorePlugin.logWithPrefix("ChangeSaver", "Saving " + items.size() + " objects of type: " +
                items.iterator().next().toString() + " (Sample entry)");
        final Collection<T> batch;
        synchronized (items) {
            batch = new ArrayList<>(items);
        }
        return saveAsync().thenRun(() -> {
            // Entries are marked saved only on success; on failure they are logged and dropped
            // without a retry.
            batch.forEach(AsyncTask::markSaved);
            synchronized (items) {
                items.removeAll(batch);
            }
        }).exceptionally(ex -> {
            CorePlugin.logError("Failed to save collection", ex);
            synchronized (items) {
                items.removeAll(batch);
            }
            return null;
        });
    }

    protected abstract CompletableFuture<Void> saveAsync();

}
