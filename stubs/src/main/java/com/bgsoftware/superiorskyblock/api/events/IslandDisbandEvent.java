// Stand-in for the SuperiorSkyblock API (com.bgsoftware.superiorskyblock.api.events.IslandDisbandEvent): an island is disbanded.
package com.bgsoftware.superiorskyblock.api.events;

import com.bgsoftware.superiorskyblock.api.island.Island;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Holds only the island, unlike SuperiorSkyblock's disband event, which also carries the player
 * who disbanded it.
 */
public class IslandDisbandEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Island island;
    private boolean cancelled;

    public IslandDisbandEvent(Island island) {
        this.island = island;
    }

    public Island getIsland() {
        return island;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
