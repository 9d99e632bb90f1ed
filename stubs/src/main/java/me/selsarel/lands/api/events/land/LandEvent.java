// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.land.LandEvent): base of the events about one land.
package me.selsarel.lands.api.events.land;

import java.util.UUID;

import me.selsarel.lands.api.events.plugin.LandsEvent;
import me.selsarel.lands.api.land.Area;
import me.selsarel.lands.api.land.Land;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LandEvent extends LandsEvent {
    protected final Land land;
    @Nullable
    protected final Area area;

    protected LandEvent(@NotNull Land land, @Nullable Area area, @Nullable UUID playerUID) {
        super(playerUID);
        this.land = land;
        this.area = area;
    }

    public Land getLand() {
        return land;
    }

    /** The sub-area concerned, or null when the whole land is. */
    @Nullable
    public Area getArea() {
        return area;
    }
}
