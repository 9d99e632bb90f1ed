// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.regions.RegionContainer): only what the plug-in calls.
package com.sk89q.worldguard.protection.regions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldguard.protection.managers.RegionManager;

/**
 * Holds one region manager per world name.
 */
public class RegionContainer {
    private final Map<String, RegionManager> managers = new ConcurrentHashMap<>();

    /**
     * The region manager of the world, created on first use.
     */
    public RegionManager get(org.bukkit.World world) {
        // Never null here; WorldGuard gives null where regions are disabled.
        return managers.computeIfAbsent(world.getName(), RegionManager::new);
    }

    /**
     * The region managers of all loaded worlds.
     */
    public List<RegionManager> getLoaded() {
        for (org.bukkit.World world : org.bukkit.Bukkit.getWorlds()) {
            get(world);
        }
        return new ArrayList<>(managers.values());
    }

    public RegionQuery createQuery() {
        return new RegionQuery(managers);
    }
}
