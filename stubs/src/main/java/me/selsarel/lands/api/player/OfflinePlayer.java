// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.player.OfflinePlayer): a known player, online or not.
package me.selsarel.lands.api.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.lands.api.land.Land;

public class OfflinePlayer {
    protected final LandsIntegration integration;
    protected final UUID uid;

    public OfflinePlayer(LandsIntegration integration, UUID uid) {
        this.integration = integration;
        this.uid = uid;
    }

    public UUID getUID() {
        return uid;
    }

    /** The lands the player owns or is trusted in. */
    public Collection<Land> getLands() {
        List<Land> lands = new ArrayList<>();
        for (Land land : integration.getLands()) {
            if (land.isTrusted(uid)) lands.add(land);
        }
        return lands;
    }
}
