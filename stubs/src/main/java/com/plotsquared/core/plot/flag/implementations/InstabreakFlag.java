// Stand-in for the PlotSquared API (com.plotsquared.core.plot.flag.implementations.InstabreakFlag): only what the plug-in calls.
package com.plotsquared.core.plot.flag.implementations;

import com.plotsquared.core.plot.flag.PlotFlag;

public class InstabreakFlag extends PlotFlag<Boolean> {
    public InstabreakFlag() {
        super(false);
    }
}
