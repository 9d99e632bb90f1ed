// Stand-in for the PlotSquared API (com.plotsquared.core.PlotAPI): only what the plug-in calls.
package com.plotsquared.core;

public class PlotAPI {
    public PlotSquared getPlotSquared() {
        return PlotSquared.get();
    }
}
