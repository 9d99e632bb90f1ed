// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.LandDeleteEvent): a land is about to be deleted.
package me.selsarel.lands.api.events;

import java.util.UUID;

import me.selsarel.lands.api.events.land.LandEvent;
import me.selsarel.lands.api.land.Land;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

public class LandDeleteEvent extends LandEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public LandDeleteEvent(Land land, @Nullable UUID playerUID) {
        super(land, null, playerUID);
    }
}
