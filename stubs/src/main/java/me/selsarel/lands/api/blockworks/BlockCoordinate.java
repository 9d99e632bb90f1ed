// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.blockworks.BlockCoordinate): a block position without world.
package me.selsarel.lands.api.blockworks;

public final class BlockCoordinate {
    private final int x, y, z;

    public BlockCoordinate(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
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

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockCoordinate c && c.x == x && c.y == y && c.z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
