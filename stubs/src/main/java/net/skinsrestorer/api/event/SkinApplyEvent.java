// Stand-in for the SkinsRestorer API (net.skinsrestorer.api.event.SkinApplyEvent): only what the plug-in calls.
package net.skinsrestorer.api.event;

import net.skinsrestorer.api.property.SkinProperty;

import org.jetbrains.annotations.NotNull;

/**
 * Posted before a skin is applied to a player; a cancelled event leaves the player's skin as it was.
 */
public class SkinApplyEvent {
    private final Object player;
    private final SkinProperty property;
    private boolean cancelled;

    public SkinApplyEvent(@NotNull Object player, @NotNull SkinProperty property) {
        this.player = player;
        this.property = property;
    }

    /**
     * The player as the platform's player type.
     */
    @NotNull
    public <P> P getPlayer(@NotNull Class<P> playerClass) {
        return playerClass.cast(player);
    }

    @NotNull
    public SkinProperty getProperty() {
        return property;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
