package me.selsarel.landsdiscordbot.positions;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

/**
 * A block position that also knows its chunk.
 */
public interface LocatedCoordinates extends BlockPosition2 {
    int getChunkX();

    int getChunkZ();

    @NotNull
    Location getLocation();
}
