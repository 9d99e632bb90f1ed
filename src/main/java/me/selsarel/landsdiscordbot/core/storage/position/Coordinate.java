/*
 * Holds a block position in a Bukkit world; the world is fixed, but x, y and z can change through
 * setPosition. It converts to a Location and to chunk coordinates, compares positions, and expands
 * into a 2×2×2 group of blocks. equals requires equal worlds and equal coordinates, while hashCode
 * uses only the coordinates, so objects that are equal always hash the same. setPosition changes
 * the hash, so a Coordinate must not be moved while it is a key in a hash-based collection.
 */
package me.selsarel.landsdiscordbot.core.storage.position;

import java.util.Collection;

import me.selsarel.landsdiscordbot.positions.LocatedCoordinates;

import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

public class Coordinate implements LocatedCoordinates {
    protected final World world;
    protected int x;
    protected int y;
    protected int z;

    public Coordinate(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Coordinate(Location location) {
        // getBlockX/Y/Z floor the location's values, so any fractional part is lost.
        this(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /**
     * Adds eight {x, y, z} arrays covering x..x+1, y..y+1 and z..z+1. For example, (10, 64, 20)
     * adds x 10–11, y 64–65 and z 20–21. Duplicates already present in the collection are not
     * filtered out.
     */
    public void addBlocks(Collection<int[]> blocks) {
        for (int blockY = this.y; blockY <= this.y + 1; blockY++) {
            blocks.add(new int[]{this.x, blockY, this.z});
            blocks.add(new int[]{this.x + 1, blockY, this.z});
            blocks.add(new int[]{this.x, blockY, this.z + 1});
            blocks.add(new int[]{this.x + 1, blockY, this.z + 1});
        }
    }

    public boolean isAt(World world, int x, int y, int z) {
        // The world is compared by reference here, unlike equals, which calls World.equals.
        return this.world == world && this.x == x && this.z == z && this.y == y;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Coordinate coordinate)) {
            return false;
        }

        return coordinate.world.equals(this.world) && coordinate.x == this.x && coordinate.z == this.z && coordinate.y == this.y;
    }

    public boolean isAt(int x, int y, int z) {
        return this.x == x && this.z == z && this.y == y;
    }

    @Override
    public int getChunkX() {
        // An arithmetic shift by 4 floor-divides by 16, so negative positions map correctly: x=17
        // gives chunk 1, and x=-1 gives chunk -1.
        return this.x >> 4;
    }

    @Override
    public int getChunkZ() {
        return this.z >> 4;
    }

    @Override
    @NotNull
    public Location getLocation() {
        return new Location(this.world, this.x, this.y, this.z);
    }

    @Override
    @NotNull
    public World getWorld() {
        return this.world;
    }

    @Override
    public int getX() {
        return this.x;
    }

    @Override
    public int getY() {
        return this.y;
    }

    @Override
    public int getZ() {
        return this.z;
    }

    @Override
    public int hashCode() {
        int hash = 17;

        hash = hash * 31 + this.x;
        hash = hash * 31 + this.y;
        hash = hash * 31 + this.z;

        return hash;
    }

    public void setPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location toLocation() {
        // Builds a new Location on each call, just as getLocation does.
        return new Location(this.world, this.x, this.y, this.z);
    }

    @Override
    public String toString() {
        return "Coordinate{" + "world=" + this.world + ",x=" + this.x + ",y=" + this.y + ",z=" + this.z + '}';
    }
}
