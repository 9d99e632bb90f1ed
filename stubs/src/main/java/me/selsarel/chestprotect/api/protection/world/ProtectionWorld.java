// Stand-in for the chest protection plug-in's API (me.selsarel.chestprotect.api.protection.world.ProtectionWorld): only what the plug-in calls.
package me.selsarel.chestprotect.api.protection.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.chestprotect.api.framework.blockutil.BlockPosition;

import org.bukkit.World;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A world the chest protection plug-in manages, holding its protections chunk by chunk.
 */
public class ProtectionWorld {
    private final World world;
    private final Map<Long, ProtectionChunk> chunks = new ConcurrentHashMap<>();

    public ProtectionWorld(@NotNull World world) {
        this.world = world;
    }

    @NotNull
    public World getWorld() {
        return world;
    }

    /**
     * The chunks with protections whose chunk is loaded in the world.
     */
    @NotNull
    public Collection<ProtectionChunk> getLoadedChunks() {
        Collection<ProtectionChunk> loaded = new ArrayList<>();
        for (ProtectionChunk chunk : chunks.values()) {
            if (world.isChunkLoaded(chunk.getX(), chunk.getZ())) {
                loaded.add(chunk);
            }
        }
        return loaded;
    }

    @Nullable
    public ProtectionChunk getChunk(@NotNull BlockPosition position) {
        return chunks.get(key(position.getX() >> 4, position.getZ() >> 4));
    }

    @NotNull
    public ProtectionChunk getOrCreateChunk(@NotNull BlockPosition position) {
        int cx = position.getX() >> 4;
        int cz = position.getZ() >> 4;
        return chunks.computeIfAbsent(key(cx, cz), k -> new ProtectionChunk(cx, cz));
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }
}
