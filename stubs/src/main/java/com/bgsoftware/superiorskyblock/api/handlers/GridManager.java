// Stand-in for the SuperiorSkyblock API (com.bgsoftware.superiorskyblock.api.handlers.GridManager): only what the plug-in calls.
package com.bgsoftware.superiorskyblock.api.handlers;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;
import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;
import org.bukkit.Location;
import org.bukkit.World;

public class GridManager {
    private final List<Island> islands = new CopyOnWriteArrayList<>();
    private final List<String> islandWorlds = new CopyOnWriteArrayList<>();

    /**
     * Makes an island between two x/z corners for the owner with the members, its world becoming
     * an islands world, as /is create and /is invite do.
     */
    public Island createIsland(UUID owner, World world, int x1, int z1, int x2, int z2, UUID... members) {
        Island island = new Island(SuperiorSkyblockAPI.getPlayer(owner), world, x1, z1, x2, z2,
                Arrays.stream(members).map(SuperiorSkyblockAPI::getPlayer).toArray(SuperiorPlayer[]::new));
        islands.add(island);
        if (!islandWorlds.contains(world.getName())) {
            islandWorlds.add(world.getName());
        }
        return island;
    }

    public boolean isIslandsWorld(World world) {
        return world != null && islandWorlds.contains(world.getName());
    }

    public Island getIslandAt(Location location) {
        for (Island island : islands) {
            if (island.isInside(location)) {
                return island;
            }
        }
        return null;
    }
}
