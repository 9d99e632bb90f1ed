// Stand-in for the SuperiorSkyblock API (com.bgsoftware.superiorskyblock.api.island.IslandPrivilege): only what the plug-in calls.
package com.bgsoftware.superiorskyblock.api.island;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IslandPrivilege {
    private static final Map<String, IslandPrivilege> PRIVILEGES = new ConcurrentHashMap<>();

    private final String name;

    private IslandPrivilege(String name) {
        this.name = name;
    }

    /**
     * The privilege of that name (ignoring case); one object per name.
     */
    public static IslandPrivilege getByName(String name) {
        return PRIVILEGES.computeIfAbsent(name.toUpperCase(Locale.ROOT), IslandPrivilege::new);
    }

    @Override
    public String toString() {
        return name;
    }
}
