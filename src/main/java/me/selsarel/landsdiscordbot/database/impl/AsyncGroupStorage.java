/*
 * Persists trust groups through blocking hooks that subclasses implement, with async wrappers for
 * save and delete. loadAll reads the highest stored id, seeds the id counter, then registers each
 * loaded group.
 */
package me.selsarel.landsdiscordbot.database.impl;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.core.region.group.GroupRegistry;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;

import org.jetbrains.annotations.NotNull;

public abstract class AsyncGroupStorage {
    protected abstract void deleteGroup(long id);

    protected abstract void saveGroup(@NotNull TrustGroup group);

    public @NotNull CompletableFuture<Void> deleteAsync(long id) {
        // Without an executor argument this runs on the common ForkJoinPool; the SQL hooks log
        // their own errors, so the future still completes normally when the write fails.
        return CompletableFuture.runAsync(() -> deleteGroup(id));
    }

    public @NotNull CompletableFuture<Void> saveAsync(@NotNull TrustGroup group) {
        return CompletableFuture.runAsync(() -> saveGroup(group));
    }

    protected abstract long getHighestId();

    public final void loadAll() {
        long gId = getHighestId();

        if (gId == -1L) {
            throw new IllegalStateException("Couldn't retrieve highest id from db");
        }

        // new groups continue numbering after the highest stored id
        TrustGroup.idCounter.set(gId + 1L);

        for (TrustGroup group : loadGroups()) {
            GroupRegistry.register(group);
        }
    }

    public abstract @NotNull Collection<TrustGroup> loadGroups();
}
