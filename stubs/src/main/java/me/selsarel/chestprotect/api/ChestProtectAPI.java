// Stand-in for the chest protection plug-in's API (me.selsarel.chestprotect.api.ChestProtectAPI): only what the plug-in calls.
package me.selsarel.chestprotect.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.chestprotect.api.framework.blockutil.BlockPosition;
import me.selsarel.chestprotect.api.player.ProtectPlayer;
import me.selsarel.chestprotect.api.protection.ProtectionManager;
import me.selsarel.chestprotect.api.protection.block.BlockProtection;
import me.selsarel.chestprotect.api.protection.hook.ProtectionHook;
import me.selsarel.chestprotect.api.protection.world.ProtectionChunk;
import me.selsarel.chestprotect.api.protection.world.ProtectionWorld;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entry point of the chest protection plug-in: managed worlds, their block protections, the
 * players and the registered hooks.
 */
public class ChestProtectAPI {
    private static final ChestProtectAPI INSTANCE = new ChestProtectAPI();

    private final Map<String, ProtectionWorld> worlds = new ConcurrentHashMap<>();
    private final Map<UUID, ProtectPlayer> players = new ConcurrentHashMap<>();
    private final Set<ProtectionHook> hooks = ConcurrentHashMap.newKeySet();
    private final ProtectionManager protectionManager = new ProtectionManager(this);

    public static ChestProtectAPI getInstance() {
        return INSTANCE;
    }

    /**
     * Starts managing protections in the world; returns the existing entry when already managed.
     */
    @NotNull
    public ProtectionWorld manageWorld(@NotNull World world) {
        return worlds.computeIfAbsent(world.getName(), name -> new ProtectionWorld(world));
    }

    @NotNull
    public Collection<ProtectionWorld> getProtectionWorlds() {
        return new ArrayList<>(worlds.values());
    }

    /**
     * Null when the world is not managed.
     */
    @Nullable
    public ProtectionWorld getProtectionWorld(@NotNull World world) {
        return worlds.get(world.getName());
    }

    @Nullable
    public BlockProtection getBlockProtectionByPos(@NotNull BlockPosition position) {
        ProtectionWorld world = worlds.get(position.getWorldName());
        if (world == null) {
            return null;
        }
        ProtectionChunk chunk = world.getChunk(position);
        return chunk == null ? null : chunk.getBlockProtection(position);
    }

    @Nullable
    public BlockProtection getBlockProtectionByBlock(@NotNull Block block) {
        return getBlockProtectionByPos(BlockPosition.of(block.getLocation()));
    }

    public boolean removeBlockProtection(@NotNull BlockProtection protection) {
        BlockPosition position = BlockPosition.of(protection.getLocation());
        ProtectionWorld world = worlds.get(position.getWorldName());
        if (world == null) {
            return false;
        }
        ProtectionChunk chunk = world.getChunk(position);
        return chunk != null && chunk.removeBlockProtection(protection);
    }

    /**
     * Null for a missing or offline player.
     */
    @Nullable
    public ProtectPlayer getProtectPlayer(@Nullable Player player) {
        if (player == null || !player.isOnline()) {
            return null;
        }
        return players.compute(player.getUniqueId(),
                (uuid, known) -> known != null && known.getPlayer() == player ? known : new ProtectPlayer(player));
    }

    @NotNull
    public ProtectionManager getProtectionManager() {
        return protectionManager;
    }

    public void registerHook(@NotNull ProtectionHook hook) {
        hooks.add(hook);
    }
}
