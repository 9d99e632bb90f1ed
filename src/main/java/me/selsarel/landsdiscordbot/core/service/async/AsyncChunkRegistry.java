package me.selsarel.landsdiscordbot.core.service.async;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;

/**
 * Holds entries that are loaded asynchronously.
 */
public interface AsyncChunkRegistry {
    /**
     * Whether the entries have finished loading; check this before relying on getEntries.
     */
    boolean isLoaded();

    /**
     * Load all data entries into a map and get notified upon completion.
     *
     * @return Completable Future
     */
    CompletableFuture<Map<Integer, ? extends BlockPositionImpl>> loadEntriesAsync();

    /**
     * Get the data entries.
     *
     * @return Entries
     */
    Map<Integer, ? extends BlockPositionImpl> getEntries();
}
