/*
 * Holds a world and three integer block coordinates as final fields and serves them through the
 * BlockPosition2 getters. getBlock and toLocation turn the stored values back into live world
 * objects on each call. equals and hashCode use the same four values, so equal positions hash
 * alike and work as map keys.
 */
package me.selsarel.landsdiscordbot.positionimpl;

import java.util.Objects;

import me.selsarel.landsdiscordbot.positions.BlockPosition2;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;

/**
 * Immutable block position in a world.
 */
public class BlockPositionImpl implements BlockPosition2 {
    /**
     * Checked non-null in the constructor, so equals, hashCode and toString can dereference it
     * without a guard.
     */
    @NotNull
    public final World world;
    public final int blockX;
    public final int blockY;
    public final int blockZ;

    public BlockPositionImpl(@NotNull World world, int blockX, int blockY, int blockZ) {
        this.world = Objects.requireNonNull(world, "world");
        this.blockX = blockX;
        this.blockY = blockY;
        this.blockZ = blockZ;
    }

    /**
     * Takes the block the location lies in, e.g. (10.7, 64.2, -2.5) gives block (10, 64, -3).
     */
    public BlockPositionImpl(@NotNull Location location) {
        // When the location has no world, requireNonNull in the other constructor throws a
        // NullPointerException with the message "world".
        this(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    @NotNull
    public World getWorld() {
        return this.world;
    }

    @Override
    public int getX() {
        return this.blockX;
    }

    @Override
    public int getY() {
        return this.blockY;
    }

    @Override
    public int getZ() {
        return this.blockZ;
    }

    @NotNull
    public Block getBlock() {
        // Looked up in the world on every call; no block is kept.
        return this.world.getBlockAt(this.blockX, this.blockY, this.blockZ);
    }

    @Override
    @NotNull
    public Location toLocation() {
        // The four-argument Location has yaw and pitch of 0.
        return new Location(this.world, this.blockX, this.blockY, this.blockZ);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // Only this class can compare equal, so another BlockPosition2 implementation with the
        // same world and coordinates is not equal.
        if (!(object instanceof BlockPositionImpl position)) {
            return false;
        }

        // The cheap int comparisons run first, and world equality is only checked when all three
        // match.
        return position.blockX == this.blockX && position.blockY == this.blockY && position.blockZ == this.blockZ && position.world.equals(this.world);
    }

    @Override
    public int hashCode() {
        // Worked example: with world hash h and block (1, 2, 3), the result is
        // ((h*31+1)*31+2)*31+3, and int overflow simply wraps.
        int hash = this.world.hashCode();

        hash = hash * 31 + this.blockX;
        hash = hash * 31 + this.blockY;
        hash = hash * 31 + this.blockZ;

        return hash;
    }

    @Override
    public String toString() {
        return "BlockPosition{" + "world=" + this.world.getName() + ",x=" + this.blockX + ",y=" + this.blockY + ",z=" + this.blockZ + '}';
    }
}
