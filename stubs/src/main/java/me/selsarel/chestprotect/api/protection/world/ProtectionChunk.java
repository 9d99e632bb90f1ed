// Stand-in for the chest protection plug-in's API (me.selsarel.chestprotect.api.protection.world.ProtectionChunk): only what the plug-in calls.
package me.selsarel.chestprotect.api.protection.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.chestprotect.api.framework.blockutil.BlockPosition;
import me.selsarel.chestprotect.api.protection.block.BlockProtection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The block protections inside one 16x16 chunk column.
 */
public class ProtectionChunk {
    private final int x;
    private final int z;
    private final Map<BlockPosition, BlockProtection> protections = new ConcurrentHashMap<>();

    public ProtectionChunk(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    @NotNull
    public Collection<BlockProtection> getBlockProtections() {
        return new ArrayList<>(protections.values());
    }

    @Nullable
    public BlockProtection getBlockProtection(@NotNull BlockPosition position) {
        return protections.get(position);
    }

    public void addBlockProtection(@NotNull BlockProtection protection) {
        protections.put(BlockPosition.of(protection.getLocation()), protection);
    }

    public boolean removeBlockProtection(@NotNull BlockProtection protection) {
        return protections.remove(BlockPosition.of(protection.getLocation()), protection);
    }
}
