// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.land.LandArea): a sub-area of a land covering a block box.
package me.selsarel.lands.api.land;

import me.selsarel.lands.api.blockworks.BoundingBox;
import org.jetbrains.annotations.Nullable;

public class LandArea extends Area {
    @Nullable
    private final BoundingBox boundingBox;

    LandArea(Land land, String name, @Nullable BoundingBox boundingBox) {
        super(land, name);
        this.boundingBox = boundingBox;
    }

    @Nullable
    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
