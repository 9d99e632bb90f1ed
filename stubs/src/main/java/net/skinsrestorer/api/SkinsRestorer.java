// Stand-in for the SkinsRestorer API (net.skinsrestorer.api.SkinsRestorer): only what the plug-in calls.
package net.skinsrestorer.api;

import net.skinsrestorer.api.event.EventBus;
import net.skinsrestorer.api.storage.PlayerStorage;

import org.jetbrains.annotations.NotNull;

/**
 * The running SkinsRestorer: its event bus and skin storage.
 */
public class SkinsRestorer {
    private final EventBus eventBus = new EventBus();
    private final PlayerStorage playerStorage = new PlayerStorage();

    @NotNull
    public EventBus getEventBus() {
        return eventBus;
    }

    @NotNull
    public PlayerStorage getPlayerStorage() {
        return playerStorage;
    }
}
