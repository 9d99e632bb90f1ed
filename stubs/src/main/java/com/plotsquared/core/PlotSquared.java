// Stand-in for the PlotSquared API (com.plotsquared.core.PlotSquared): only what the plug-in calls.
package com.plotsquared.core;

import com.plotsquared.core.plot.world.PlotAreaManager;

public class PlotSquared {
    private static final PlotSquared INSTANCE = new PlotSquared();

    private final PlotAreaManager plotAreaManager = new PlotAreaManager();

    public static PlotSquared get() {
        return INSTANCE;
    }

    public PlotAreaManager getPlotAreaManager() {
        return plotAreaManager;
    }
}
