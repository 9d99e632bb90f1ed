// Stand-in for the PlotSquared API (com.plotsquared.core.plot.flag.PlotFlag): a plot flag holding a value; a flag class's no-argument constructor gives its default.
package com.plotsquared.core.plot.flag;

public abstract class PlotFlag<T> {
    private final T value;

    protected PlotFlag(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
