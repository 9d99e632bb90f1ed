// Stand-in for the Towny API (com.palmergames.bukkit.towny.object.Resident): only what the plug-in calls.
package com.palmergames.bukkit.towny.object;

import java.util.UUID;

public class Resident {
    private final UUID uuid;
    public Resident(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
