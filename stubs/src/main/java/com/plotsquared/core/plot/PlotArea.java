// Stand-in for the PlotSquared API (com.plotsquared.core.plot.PlotArea): only what the plug-in calls.
package com.plotsquared.core.plot;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.plotsquared.core.location.Location;

public class PlotArea {
    private final String worldName;
    final List<Plot> plots = new CopyOnWriteArrayList<>();

    public PlotArea(String worldName) {
        this.worldName = worldName;
    }

    /**
     * The plot holding the location, null on roads and outside this area's world.
     */
    public Plot getPlot(Location location) {
        if (!worldName.equals(location.getWorldName())) {
            return null;
        }
        for (Plot plot : plots) {
            if (plot.contains(location)) {
                return plot;
            }
        }
        return null;
    }
}
