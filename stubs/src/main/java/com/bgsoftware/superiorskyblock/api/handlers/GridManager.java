// Stand-in for the SuperiorSkyblock API (com.bgsoftware.superiorskyblock.api.handlers.GridManager): only what the plug-in calls.
package com.bgsoftware.superiorskyblock.api.handlers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bgsoftware.superiorskyblock.api.island.Island;
import org.bukkit.Location;
import org.bukkit.World;

public class GridManager {
    private final List<Island> islands = new CopyOnWriteArrayList<>();
    private final List<String> islandWorlds = new CopyOnWriteArrayList<>();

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
