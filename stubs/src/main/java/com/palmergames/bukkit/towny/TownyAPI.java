// Stand-in for the Towny API (com.palmergames.bukkit.towny.TownyAPI): only what the plug-in calls.
package com.palmergames.bukkit.towny;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownBlock;
import com.palmergames.bukkit.towny.object.WorldCoord;
import org.bukkit.Location;

public class TownyAPI {
    private static final TownyAPI INSTANCE = new TownyAPI();

    private final Map<UUID, Resident> residents = new ConcurrentHashMap<>();
    private final Map<WorldCoord, TownBlock> townBlocks = new ConcurrentHashMap<>();

    public static TownyAPI getInstance() {
        return INSTANCE;
    }

    /**
     * Founds a town on the town block holding the location, with the mayor and the residents, as
     * /town new and /town add do.
     */
    public Town newTown(Location homeBlock, UUID mayor, UUID... residents) {
        Town town = new Town(this.residents.computeIfAbsent(mayor, Resident::new),
                Arrays.stream(residents).map(uuid -> this.residents.computeIfAbsent(uuid, Resident::new)).toArray(Resident[]::new));
        WorldCoord coord = WorldCoord.parseWorldCoord(homeBlock);
        townBlocks.put(coord, new TownBlock(coord, town));
        return town;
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
