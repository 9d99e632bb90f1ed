// Stand-in for the Towny API (com.palmergames.bukkit.towny.TownyAPI): only what the plug-in calls.
package com.palmergames.bukkit.towny;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.TownBlock;
import com.palmergames.bukkit.towny.object.WorldCoord;

public class TownyAPI {
    private static final TownyAPI INSTANCE = new TownyAPI();

    private final Map<UUID, Resident> residents = new ConcurrentHashMap<>();
    private final Map<WorldCoord, TownBlock> townBlocks = new ConcurrentHashMap<>();

    public static TownyAPI getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the player is not a known resident.
     */
    public Resident getResident(UUID uuid) {
        return residents.get(uuid);
    }

    public TownBlock getTownBlock(WorldCoord coord) {
        return townBlocks.get(coord);
    }
}
