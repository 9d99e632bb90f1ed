// Stand-in for the PlotSquared API (com.plotsquared.core.plot.world.PlotAreaManager): only what the plug-in calls.
package com.plotsquared.core.plot.world;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.plotsquared.core.location.Location;
import com.plotsquared.core.plot.PlotArea;

/**
 * One plot area per world.
 */
public class PlotAreaManager {
    private final Map<String, PlotArea> areas = new ConcurrentHashMap<>();

    public boolean hasPlotArea(String world) {
        return areas.containsKey(world);
    }

    public PlotArea getPlotArea(Location location) {
        return areas.get(location.getWorldName());
    }
}
