// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.land.Container): the chunks one land claims in one world.
package me.selsarel.lands.api.land;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Container {
    private final Land land;
    private final LandWorld world;
    final Set<Long> chunks = ConcurrentHashMap.newKeySet();
    private volatile int minY = Integer.MIN_VALUE;
    private volatile int maxY = Integer.MAX_VALUE;

    Container(Land land, LandWorld world) {
        this.land = land;
        this.world = world;
    }

    static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public Land getLand() {
        return land;
    }

    public LandWorld getWorld() {
        return world;
    }

    public boolean hasChunk(int x, int z) {
        return chunks.contains(key(x, z));
    }

    public int getChunksAmount() {
        return chunks.size();
    }

    /** Claims reach from minY to maxY (inclusive); unlimited unless set. */
    public boolean isInYLevel(int y) {
        return y >= minY && y <= maxY;
    }
}
