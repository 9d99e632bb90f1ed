// Stand-in for the UltraRegions API (me.TechsCode.UltraRegions.storage.ManagedWorld): only what the plug-in calls.
package me.TechsCode.UltraRegions.storage;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A world under UltraRegions: its own world region plus the regions added to it.
 */
public class ManagedWorld {
    private final Region worldRegion;
    private final List<Region> regions = new CopyOnWriteArrayList<>();

    public ManagedWorld() {
        this.worldRegion = new Region(UUID.randomUUID(), null, null, Integer.MIN_VALUE);
    }

    public Region getWorldRegion() {
        return worldRegion;
    }

    public List<Region> getRegions() {
        return regions;
    }
}
