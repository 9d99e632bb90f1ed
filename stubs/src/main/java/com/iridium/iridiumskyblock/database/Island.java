// Stand-in for the IridiumSkyblock API (com.iridium.iridiumskyblock.database.Island): only what the plug-in calls.
package com.iridium.iridiumskyblock.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * An island of size blocks square around its centre (upper bounds exclusive), with per-island
 * overrides of the lowest rank id a permission needs.
 */
public class Island {
    private final int id;
    private final World world;
    private final int centerX;
    private final int centerZ;
    private final int size;
    private final Map<String, Integer> permissionRanks = new ConcurrentHashMap<>();

    public Island(int id, World world, int centerX, int centerZ, int size) {
        this.id = id;
        this.world = world;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.size = size;
    }

    public int getId() {
        return id;
    }

    public boolean isInIsland(Location location) {
        int half = size / 2;
        return location.getWorld() != null && location.getWorld().equals(world)
                && location.getBlockX() >= centerX - half && location.getBlockX() < centerX - half + size
                && location.getBlockZ() >= centerZ - half && location.getBlockZ() < centerZ - half + size;
    }

    public Integer getPermissionRank(String permissionKey) {
        return permissionRanks.get(permissionKey);
    }
}
