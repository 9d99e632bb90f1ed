// Stand-in for the chest protection plug-in's API (me.selsarel.chestprotect.api.framework.blockutil.BlockPosition): only what the plug-in calls.
package me.selsarel.chestprotect.api.framework.blockutil;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

/**
 * An immutable block position, compared by world name and block coordinates.
 */
public final class BlockPosition {
    private final String world;
    private final int x;
    private final int y;
    private final int z;

    private BlockPosition(@NotNull String world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @NotNull
    public static BlockPosition of(@NotNull Location location) {
        return of(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @NotNull
    public static BlockPosition of(@NotNull World world, int x, int y, int z) {
        return new BlockPosition(world.getName(), x, y, z);
    }

    public String getWorldName() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BlockPosition other)) {
            return false;
        }
        return x == other.x && y == other.y && z == other.z && world.equals(other.world);
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return world + ":" + x + "," + y + "," + z;
    }
}
