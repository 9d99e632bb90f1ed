// Stand-in for the PlotSquared API (com.plotsquared.core.plot.world.PlotAreaManager): only what the plug-in calls.
package com.plotsquared.core.plot.world;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.plotsquared.core.location.Location;
import com.plotsquared.core.plot.Plot;
import com.plotsquared.core.plot.PlotArea;

/**
 * One plot area per world.
 */
public class PlotAreaManager {
    private final Map<String, PlotArea> areas = new ConcurrentHashMap<>();

    /**
     * Claims the plot between two x/z corners of the world's plot area (made when the world has
     * none) for the owner with the members, as /plot claim and /plot add do.
     */
    public Plot claimPlot(String world, UUID owner, int x1, int z1, int x2, int z2, UUID... members) {
        return new Plot(areas.computeIfAbsent(world, PlotArea::new), owner, x1, z1, x2, z2, members);
    }

    public boolean hasPlotArea(String world) {
        return areas.containsKey(world);
    }

    public PlotArea getPlotArea(Location location) {
        return areas.get(location.getWorldName());
    }
}
