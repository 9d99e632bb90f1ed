// Stand-in for the chest protection plug-in's API (me.selsarel.chestprotect.api.player.ProtectPlayer): only what the plug-in calls.
package me.selsarel.chestprotect.api.player;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * An online player as known to the chest protection plug-in.
 */
public class ProtectPlayer {
    private final Player player;

    public ProtectPlayer(@NotNull Player player) {
        this.player = player;
    }

    @NotNull
    public Player getPlayer() {
        return player;
    }
}
