// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.player.TrustedPlayer): a player's membership in one land.
package me.selsarel.lands.api.player;

import java.util.UUID;

public class TrustedPlayer {
    private final UUID uid;
    private final int trustedSize;

    public TrustedPlayer(UUID uid, int trustedSize) {
        this.uid = uid;
        this.trustedSize = trustedSize;
    }

    /** In how many areas of the land (default area included) the player is trusted. */
    public int getTrustedSize() {
        return trustedSize;
    }
}
