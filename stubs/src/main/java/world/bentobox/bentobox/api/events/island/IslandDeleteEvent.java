// Stand-in for the BentoBox API (world.bentobox.bentobox.api.events.island.IslandDeleteEvent): an island is deleted.
package world.bentobox.bentobox.api.events.island;

import java.util.UUID;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import world.bentobox.bentobox.database.objects.Island;

public class IslandDeleteEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Island island;
    private final UUID playerUUID;
    private boolean cancelled;

    public IslandDeleteEvent(Island island, UUID playerUUID) {
        this.island = island;
        this.playerUUID = playerUUID;
    }

    public Island getIsland() {
        return island;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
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
