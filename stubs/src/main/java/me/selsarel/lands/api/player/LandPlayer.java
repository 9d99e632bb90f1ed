// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.player.LandPlayer): an online player as the land-claim plug-in sees them.
package me.selsarel.lands.api.player;

import java.util.UUID;

import me.selsarel.lands.api.LandsIntegration;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class LandPlayer extends OfflinePlayer {

    public LandPlayer(LandsIntegration integration, UUID uid) {
        super(integration, uid);
    }

    @Nullable
    public Player getPlayer() {
        return Bukkit.getPlayer(uid);
    }
}
