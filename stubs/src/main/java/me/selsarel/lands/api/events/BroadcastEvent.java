// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.BroadcastEvent): a server-wide announcement of the land-claim plug-in.
package me.selsarel.lands.api.events;

import me.selsarel.lands.api.player.LandPlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

public class BroadcastEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final String message;

    public BroadcastEvent(String message) {
        this.message = message;
    }

    /** The announcement text for a viewer (null: the server's default); texts are not localised here. */
    public String parseMessage(@Nullable LandPlayer viewer) {
        return message;
    }
}
