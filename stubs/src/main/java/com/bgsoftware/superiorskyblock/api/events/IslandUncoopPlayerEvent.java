// Stand-in for the SuperiorSkyblock API (com.bgsoftware.superiorskyblock.api.events.IslandUncoopPlayerEvent): a coop player is removed from an island.
package com.bgsoftware.superiorskyblock.api.events;

import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class IslandUncoopPlayerEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Island island;
    private final SuperiorPlayer player;
    private final SuperiorPlayer target;
    private boolean cancelled;

    public IslandUncoopPlayerEvent(Island island, SuperiorPlayer player, SuperiorPlayer target) {
        this.island = island;
        this.player = player;
        this.target = target;
    }

    public Island getIsland() {
        return island;
    }

    /**
     * The player who removed the coop, null when none did.
     */
    public SuperiorPlayer getPlayer() {
        return player;
    }

    public SuperiorPlayer getTarget() {
        return target;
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
