// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.nation.edit.NationDeleteEvent): a nation is about to be deleted.
package me.selsarel.lands.api.events.nation.edit;

import java.util.UUID;

import me.selsarel.lands.api.events.nation.NationEvent;
import me.selsarel.lands.api.nation.Nation;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

public class NationDeleteEvent extends NationEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public NationDeleteEvent(Nation nation, @Nullable UUID playerUID) {
        super(nation, playerUID);
    }
}
