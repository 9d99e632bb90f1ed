// Stand-in for the WorldEdit API (com.sk89q.worldedit.math.BlockVector3): only what the plug-in calls.
package com.sk89q.worldedit.math;

public final class BlockVector3 {
    private final int x;
    private final int y;
    private final int z;

    private BlockVector3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockVector3 at(int x, int y, int z) {
        return new BlockVector3(x, y, z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockVector3 getMinimum(BlockVector3 o) {
        return new BlockVector3(Math.min(x, o.x), Math.min(y, o.y), Math.min(z, o.z));
    }

    public BlockVector3 getMaximum(BlockVector3 o) {
        return new BlockVector3(Math.max(x, o.x), Math.max(y, o.y), Math.max(z, o.z));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BlockVector3 o && o.x == x && o.y == y && o.z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
