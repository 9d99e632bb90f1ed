package me.selsarel.landsdiscordbot.positions;

import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

/**
 * A block position in a world.
 */
public interface BlockPosition2 {
    /**
     * Never null, so callers may use the world without a check.
     */
    @NotNull
    World getWorld();

    int getX();

    int getY();

    int getZ();

    /**
     * The block's corner as a location, e.g. block (10, 64, -3) gives (10.0, 64.0, -3.0).
     */
    @NotNull
    Location toLocation();
}
