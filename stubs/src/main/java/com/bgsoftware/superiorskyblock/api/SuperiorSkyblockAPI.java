// Stand-in for the SuperiorSkyblock API (com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI): only what the plug-in calls.
package com.bgsoftware.superiorskyblock.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.bgsoftware.superiorskyblock.api.handlers.GridManager;
import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class SuperiorSkyblockAPI {
    private static final GridManager GRID = new GridManager();
    private static final Map<UUID, SuperiorPlayer> PLAYERS = new ConcurrentHashMap<>();

    private SuperiorSkyblockAPI() {
    }

    public static SuperiorPlayer getPlayer(UUID uuid) {
        return PLAYERS.computeIfAbsent(uuid, SuperiorPlayer::new);
    }

    public static SuperiorPlayer getPlayer(Player player) {
        return getPlayer(player.getUniqueId());
    }

    public static GridManager getGrid() {
        return GRID;
    }

    public static Island getIslandAt(Location location) {
        return GRID.getIslandAt(location);
    }
}
