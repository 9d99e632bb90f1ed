// Stand-in for the Towny API (com.palmergames.bukkit.towny.object.WorldCoord): only what the plug-in calls.
package com.palmergames.bukkit.towny.object;

import java.util.Objects;

import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;
import org.bukkit.Location;

/**
 * A town block position: world name and block coordinates divided by the town block size (16).
 */
public class WorldCoord {
    /**
     * Fixed at 16 here; Towny reads the town block size from its configuration, where 16 is only
     * the default.
     */
    public static final int TOWN_BLOCK_SIZE = 16;

    private final String worldName;
    private final int x;
    private final int z;

    public WorldCoord(String worldName, int x, int z) {
        this.worldName = worldName;
        this.x = x;
        this.z = z;
    }

    public static WorldCoord parseWorldCoord(Location location) {
        return new WorldCoord(location.getWorld().getName(),
                Math.floorDiv(location.getBlockX(), TOWN_BLOCK_SIZE), Math.floorDiv(location.getBlockZ(), TOWN_BLOCK_SIZE));
    }

    public TownBlock getTownBlock() throws NotRegisteredException {
        TownBlock townBlock = TownyAPI.getInstance().getTownBlock(this);
        if (townBlock == null) {
            throw new NotRegisteredException("No town block at " + this);
        }
        return townBlock;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WorldCoord o && o.x == x && o.z == z && o.worldName.equals(worldName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(worldName, x, z);
    }

    @Override
    public String toString() {
        return worldName + "," + x + "," + z;
    }
}
