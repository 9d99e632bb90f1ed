// Stand-in for the UltraRegions API (me.TechsCode.UltraRegions.UltraRegions): only what the plug-in calls.
package me.TechsCode.UltraRegions;

import me.TechsCode.UltraRegions.storage.ManagedWorld;
import me.TechsCode.UltraRegions.storage.ManagedWorlds;
import me.TechsCode.UltraRegions.storage.RegionQuery;

public class UltraRegions {
    private static final UltraRegions API = new UltraRegions();

    private final ManagedWorlds worlds = new ManagedWorlds();

    public static UltraRegions getAPI() {
        return API;
    }

    public ManagedWorlds getWorlds() {
        return worlds;
    }

    public RegionQuery newRegionQuery(ManagedWorld world) {
        return new RegionQuery(world);
    }
}
