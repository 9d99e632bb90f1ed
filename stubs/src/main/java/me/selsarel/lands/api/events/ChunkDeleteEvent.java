// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.ChunkDeleteEvent): a claimed chunk is about to be unclaimed.
package me.selsarel.lands.api.events;

import java.util.UUID;

import me.selsarel.lands.api.events.land.LandEvent;
import me.selsarel.lands.api.land.Land;
import org.bukkit.World;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

public class ChunkDeleteEvent extends LandEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final World world;
    private final int x, z;
    private final UnclaimType unclaimType;

    public ChunkDeleteEvent(Land land, @Nullable UUID playerUID, World world, int x, int z, UnclaimType unclaimType) {
        super(land, null, playerUID);
        this.world = world;
        this.x = x;
        this.z = z;
        this.unclaimType = unclaimType;
    }

    public World getWorld() {
        return world;
    }

    /** Chunk x. */
    public int getX() {
        return x;
    }

    /** Chunk z. */
    public int getZ() {
        return z;
    }

    public UnclaimType getUnclaimType() {
        return unclaimType;
    }

    /** DEFAULT: a single chunk unclaimed; SELECTION: one chunk of a selection unclaim (see LandUnclaimSelectionEvent). */
    public enum UnclaimType {
        DEFAULT, SELECTION
    }
}
