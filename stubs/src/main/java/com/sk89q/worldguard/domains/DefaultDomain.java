// Stand-in for the WorldGuard API (com.sk89q.worldguard.domains.DefaultDomain): only what the plug-in calls.
package com.sk89q.worldguard.domains;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class DefaultDomain {
    /**
     * Holds only player ids; WorldGuard's also holds groups.
     */
    private final Set<UUID> uniqueIds = new LinkedHashSet<>();

    public void addPlayer(UUID uuid) {
        uniqueIds.add(uuid);
    }

    public boolean contains(UUID uuid) {
        return uniqueIds.contains(uuid);
    }

    public Set<UUID> getUniqueIds() {
        return Collections.unmodifiableSet(uniqueIds);
    }
}
