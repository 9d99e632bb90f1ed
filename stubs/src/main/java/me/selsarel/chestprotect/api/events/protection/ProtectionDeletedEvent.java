// Stand-in for the chest protection plug-in's API (me.selsarel.chestprotect.api.events.protection.ProtectionDeletedEvent): only what the plug-in calls.
package me.selsarel.chestprotect.api.events.protection;

import me.selsarel.chestprotect.api.player.ProtectPlayer;
import me.selsarel.chestprotect.api.protection.Protection;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Called after a protection was deleted.
 */
public class ProtectionDeletedEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Protection protection;
    @Nullable
    private final ProtectPlayer player;

    public ProtectionDeletedEvent(@NotNull Protection protection, @Nullable ProtectPlayer player) {
        this.protection = protection;
        this.player = player;
    }

    @NotNull
    public Protection getProtection() {
        return protection;
    }

    /**
     * Who deleted the protection, null when no player did.
     */
    @Nullable
    public ProtectPlayer getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
