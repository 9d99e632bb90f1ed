// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.LandTrustPlayerEvent): a player is about to be trusted in a land (area null) or one of its sub-areas.
package me.selsarel.lands.api.events;

import java.util.UUID;

import me.selsarel.lands.api.events.land.LandEvent;
import me.selsarel.lands.api.land.Area;
import me.selsarel.lands.api.land.Land;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

public class LandTrustPlayerEvent extends LandEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final UUID target;

    public LandTrustPlayerEvent(Land land, @Nullable Area area, @Nullable UUID playerUID, UUID target) {
        super(land, area, playerUID);
        this.target = target;
    }

    public UUID getTargetUUID() {
        return target;
    }
}
