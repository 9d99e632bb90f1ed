// Stand-in for the chest protection plug-in's API (me.selsarel.chestprotect.api.events.protection.ProtectionCreatedEvent): only what the plug-in calls.
package me.selsarel.chestprotect.api.events.protection;

import me.selsarel.chestprotect.api.protection.Protection;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Called after a protection was created.
 */
public class ProtectionCreatedEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Protection protection;

    public ProtectionCreatedEvent(@NotNull Protection protection) {
        this.protection = protection;
    }

    @NotNull
    public Protection getProtection() {
        return protection;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
