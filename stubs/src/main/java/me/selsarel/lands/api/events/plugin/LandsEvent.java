// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.plugin.LandsEvent): cancellable base of its events, with the acting player.
package me.selsarel.lands.api.events.plugin;

import java.util.UUID;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.jetbrains.annotations.Nullable;

public abstract class LandsEvent extends Event implements Cancellable {
    @Nullable
    protected final UUID playerUID;
    private boolean cancelled;

    protected LandsEvent(@Nullable UUID playerUID) {
        this.playerUID = playerUID;
    }

    /** The player who caused the event; null when the plug-in or the console did. */
    @Nullable
    public UUID getPlayerUID() {
        return playerUID;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
