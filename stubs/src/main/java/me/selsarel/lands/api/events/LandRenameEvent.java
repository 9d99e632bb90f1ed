// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.LandRenameEvent): a land is about to be renamed.
package me.selsarel.lands.api.events;

import java.util.UUID;

import me.selsarel.lands.api.events.land.LandEvent;
import me.selsarel.lands.api.land.Land;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

public class LandRenameEvent extends LandEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final String newName;

    public LandRenameEvent(Land land, @Nullable UUID playerUID, String newName) {
        super(land, null, playerUID);
        this.newName = newName;
    }

    public String getNewName() {
        return newName;
    }
}
