// Stand-in for the SuperiorSkyblock API (com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer): only what the plug-in calls.
package com.bgsoftware.superiorskyblock.api.wrappers;

import java.util.UUID;

public class SuperiorPlayer {
    private final UUID uniqueId;

    public SuperiorPlayer(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SuperiorPlayer other && other.uniqueId.equals(uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }
}
