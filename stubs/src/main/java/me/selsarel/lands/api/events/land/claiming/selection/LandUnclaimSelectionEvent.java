// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.land.claiming.selection.LandUnclaimSelectionEvent): the chunks of a selection are about to be unclaimed.
package me.selsarel.lands.api.events.land.claiming.selection;

import java.util.Set;
import java.util.UUID;

import me.selsarel.lands.api.events.land.LandEvent;
import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.player.Selection;
import org.bukkit.World;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

public class LandUnclaimSelectionEvent extends LandEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final Selection selection;
    private final Set<Long> chunks;

    /** chunks: the affected chunk keys ((x << 32) | (z & 0xFFFFFFFFL)) in the selection's world. */
    public LandUnclaimSelectionEvent(Land land, @Nullable UUID playerUID, Selection selection, Set<Long> chunks) {
        super(land, null, playerUID);
        this.selection = selection;
        this.chunks = Set.copyOf(chunks);
    }

    public Selection getSelection() {
        return selection;
    }

    public boolean isChunkAffected(World world, int x, int z) {
        return world.getName().equals(selection.getPos1().getWorld().getName()) && chunks.contains(((long) x << 32) | (z & 0xFFFFFFFFL));
    }
}
