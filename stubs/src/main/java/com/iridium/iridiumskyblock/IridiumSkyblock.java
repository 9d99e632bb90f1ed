// Stand-in for the IridiumSkyblock API (com.iridium.iridiumskyblock.IridiumSkyblock): only what the plug-in calls.
package com.iridium.iridiumskyblock;

import com.iridium.iridiumskyblock.managers.IslandManager;

public class IridiumSkyblock {
    private static final IridiumSkyblock INSTANCE = new IridiumSkyblock();

    private final IslandManager islandManager = new IslandManager();

    public static IridiumSkyblock getInstance() {
        return INSTANCE;
    }

    public IslandManager getTeamManager() {
        return islandManager;
    }
}
