// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.PlayerLeaveLandEvent): a member is about to leave a land (area null: the whole land).
package me.selsarel.lands.api.events;

import java.util.UUID;

import me.selsarel.lands.api.events.land.LandEvent;
import me.selsarel.lands.api.land.Area;
import me.selsarel.lands.api.land.Land;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

public class PlayerLeaveLandEvent extends LandEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public PlayerLeaveLandEvent(Land land, @Nullable Area area, UUID playerUID) {
        super(land, area, playerUID);
    }
}
