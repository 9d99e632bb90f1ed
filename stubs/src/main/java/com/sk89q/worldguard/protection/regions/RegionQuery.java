// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.regions.RegionQuery): only what the plug-in calls.
package com.sk89q.worldguard.protection.regions;

import java.util.List;
import java.util.Map;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;

public class RegionQuery {
    private final Map<String, RegionManager> managers;

    RegionQuery(Map<String, RegionManager> managers) {
        this.managers = managers;
    }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        RegionManager manager = location.getWorld() == null ? null : managers.get(location.getWorld().getName());
        return manager == null ? new ApplicableRegionSet(List.of(), null) : manager.getApplicableRegions(location.toBlockPoint());
    }

    public boolean testState(Location location, LocalPlayer player, StateFlag... flags) {
        return getApplicableRegions(location).testState(player, flags);
    }
}
