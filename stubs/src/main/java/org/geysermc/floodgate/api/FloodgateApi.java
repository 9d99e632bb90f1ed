// Stand-in for Floodgate (org.geysermc.floodgate.api.FloodgateApi): the Bedrock players connected through Floodgate, registered in memory.
package org.geysermc.floodgate.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.geysermc.floodgate.api.player.FloodgatePlayer;
import org.jetbrains.annotations.Nullable;

public final class FloodgateApi {
    private static final FloodgateApi INSTANCE = new FloodgateApi();

    private final Map<UUID, FloodgatePlayer> players = new ConcurrentHashMap<>();

    private FloodgateApi() {
    }

    public static FloodgateApi getInstance() {
        return INSTANCE;
    }

    public boolean isFloodgatePlayer(UUID uuid) {
        return players.containsKey(uuid);
    }

    @Nullable
    public FloodgatePlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    /** A Bedrock client joins through Floodgate with this Java uuid. */
    public FloodgatePlayer addPlayer(UUID javaUniqueId, String username) {
        return players.computeIfAbsent(javaUniqueId, k -> new FloodgatePlayer(javaUniqueId, username));
    }
}
