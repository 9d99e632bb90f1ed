// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.nation.member.NationUntrustLandEvent): a land is about to leave a nation.
package me.selsarel.lands.api.events.nation.member;

import java.util.UUID;

import me.selsarel.lands.api.events.nation.NationEvent;
import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.nation.Nation;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

public class NationUntrustLandEvent extends NationEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final Land land;

    public NationUntrustLandEvent(Nation nation, Land land, @Nullable UUID playerUID) {
        super(nation, playerUID);
        this.land = land;
    }
}
