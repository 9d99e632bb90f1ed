// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.managers.RegionManager): only what the plug-in calls.
package com.sk89q.worldguard.protection.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * The regions of one world, keyed by lower-cased id. A region with the id __global__ covers the
 * whole world as a flag fallback and is not listed among the applicable regions.
 */
public class RegionManager {
    private final String name;
    private final Map<String, ProtectedRegion> regions = new ConcurrentHashMap<>();

    public RegionManager(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId().toLowerCase(Locale.ROOT), region);
    }

    public ProtectedRegion getRegion(String id) {
        return regions.get(id.toLowerCase(Locale.ROOT));
    }

    public ApplicableRegionSet getApplicableRegions(BlockVector3 position) {
        List<ProtectedRegion> found = new ArrayList<>();
        for (ProtectedRegion region : regions.values()) {
            if (!isGlobal(region) && region.contains(position)) {
                found.add(region);
            }
        }
        return new ApplicableRegionSet(found, getRegion(ProtectedRegion.GLOBAL_REGION));
    }

    public ApplicableRegionSet getApplicableRegions(ProtectedRegion checkRegion) {
        List<ProtectedRegion> found = new ArrayList<>();
        for (ProtectedRegion region : regions.values()) {
            if (!isGlobal(region) && region.intersects(checkRegion)) {
                found.add(region);
            }
        }
        return new ApplicableRegionSet(found, getRegion(ProtectedRegion.GLOBAL_REGION));
    }

    private static boolean isGlobal(ProtectedRegion region) {
        return ProtectedRegion.GLOBAL_REGION.equalsIgnoreCase(region.getId());
    }
}
