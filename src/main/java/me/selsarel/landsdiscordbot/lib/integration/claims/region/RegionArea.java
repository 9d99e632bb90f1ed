/*
 * Describes a claimed region as an inclusive box of block positions, together with its claim,
 * owner, protection provider and world. It tests whether blocks, columns or chunks fall inside
 * that box, and the constructor rejects corners from different worlds when min is given.
 */
package me.selsarel.landsdiscordbot.lib.integration.claims.region;

import java.util.UUID;

import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;
import me.selsarel.landsdiscordbot.claims.ClaimAccess;
import me.selsarel.landsdiscordbot.claims.ProtectionProvider;

import org.bukkit.World;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RegionArea {
    public final BlockPositionImpl min;
    public final BlockPositionImpl max;
    public final ProtectionProvider regionProvider;
    public final World world;
    @Nullable
    public final UUID owner;
    @NotNull
    public final ClaimAccess region;

    public RegionArea(@NotNull ClaimAccess region, @Nullable UUID owner, @NotNull ProtectionProvider regionProvider, @NotNull World world, @Nullable BlockPositionImpl min, BlockPositionImpl max) {
        if (min != null && !min.getWorld().equals(max.getWorld())) {
            throw new IllegalArgumentException("Positions must be part of same world.");
        }

        this.region = region;
        this.owner = owner;
        this.regionProvider = regionProvider;
        this.world = world;
        this.min = min;
        this.max = max;
    }

    /**
     * Bounds are inclusive on both ends: with min x 0 and max x 10, both x 0 and x 10 are inside.
     */
    public boolean contains(World world, final int x, final int y, final int z) {
        return x >= min.blockX && x <= max.blockX &&
                y >= min.blockY && y <= max.blockY &&
                z >= min.blockZ && z <= max.blockZ;
    }

    /**
     * Same inclusive test with height left out, for checks over a whole column.
     */
    public boolean containsXZ(World world, final int x, final int z) {
        return x >= min.blockX && x <= max.blockX &&
                z >= min.blockZ && z <= max.blockZ;
    }

    // x and z are chunk coordinates; the chunk's corners are tested
    public boolean overlapsChunk(World world, int x, int z) {
        // The shift turns chunk coordinates into the chunk's first block: chunk x 2 becomes block
        // 32 and the far corner is 32 + 15 = 47, so the tested corners span blocks 32 to 47.
        return this.containsXZ(world, x <<= 4, z <<= 4) || this.containsXZ(world, x + 15, z)
                || this.containsXZ(world, x, z + 15) || this.containsXZ(world, x + 15, z + 15);
    }

}
