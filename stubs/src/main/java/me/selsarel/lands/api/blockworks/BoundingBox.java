// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.blockworks.BoundingBox): an inclusive block box in one world.
package me.selsarel.lands.api.blockworks;

import org.bukkit.Location;
import org.bukkit.World;

public final class BoundingBox {
    private final World world;
    private final BlockCoordinate min;
    private final BlockCoordinate max;

    public BoundingBox(World world, BlockCoordinate a, BlockCoordinate b) {
        this.world = world;
        this.min = new BlockCoordinate(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
        this.max = new BlockCoordinate(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    public World getWorld() {
        return world;
    }

    public BlockCoordinate getMin() {
        return min;
    }

    public BlockCoordinate getMax() {
        return max;
    }

    public boolean contains(World world, int x, int y, int z) {
        return this.world.getName().equals(world.getName())
                && x >= min.getX() && x <= max.getX() && y >= min.getY() && y <= max.getY() && z >= min.getZ() && z <= max.getZ();
    }

    public boolean contains(Location location) {
        return location.getWorld() != null && contains(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
