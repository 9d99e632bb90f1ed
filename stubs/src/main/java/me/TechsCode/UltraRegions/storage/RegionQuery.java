// Stand-in for the UltraRegions API (me.TechsCode.UltraRegions.storage.RegionQuery): the regions of a managed world at a position.
package me.TechsCode.UltraRegions.storage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.TechsCode.UltraRegions.selection.XYZ;

public class RegionQuery {
    private final ManagedWorld world;
    private XYZ location;

    public RegionQuery(ManagedWorld world) {
        this.world = world;
    }

    public RegionQuery location(XYZ location) {
        this.location = location;
        return this;
    }

    /**
     * The world region first, then the regions holding the position by ascending priority.
     */
    public List<Region> getRegions() {
        List<Region> found = new ArrayList<>();
        for (Region region : world.getRegions()) {
            if (location == null || region.contains(location)) {
                found.add(region);
            }
        }
        found.sort(Comparator.comparingInt(Region::getPriority));
        found.add(0, world.getWorldRegion());
        return found;
    }
}
