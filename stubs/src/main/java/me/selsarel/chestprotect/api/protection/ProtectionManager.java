// Stand-in for the chest protection plug-in's API (me.selsarel.chestprotect.api.protection.ProtectionManager): only what the plug-in calls.
package me.selsarel.chestprotect.api.protection;

import me.selsarel.chestprotect.api.ChestProtectAPI;
import me.selsarel.chestprotect.api.events.protection.ProtectionCreatedEvent;
import me.selsarel.chestprotect.api.framework.blockutil.BlockPosition;
import me.selsarel.chestprotect.api.player.ProtectPlayer;
import me.selsarel.chestprotect.api.protection.block.BlockProtection;
import me.selsarel.chestprotect.api.protection.hook.ProtectionHook;
import me.selsarel.chestprotect.api.protection.world.ProtectionWorld;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates protections in the managed worlds.
 */
public class ProtectionManager {
    private final ChestProtectAPI api;

    public ProtectionManager(@NotNull ChestProtectAPI api) {
        this.api = api;
    }

    /**
     * Protects the block for the owner with the hook attached and announces it with a
     * ProtectionCreatedEvent. An existing protection of the block is returned unchanged; null when
     * the block's world is not managed.
     */
    @Nullable
    public BlockProtection createBlockProtection(@Nullable ProtectionHook hook, @NotNull Block block, @NotNull ProtectPlayer owner) {
        ProtectionWorld world = api.getProtectionWorld(block.getWorld());
        if (world == null) {
            return null;
        }

        BlockPosition position = BlockPosition.of(block.getLocation());
        BlockProtection existing = api.getBlockProtectionByPos(position);
        if (existing != null) {
            return existing;
        }

        BlockProtection protection = new BlockProtection(block.getLocation(), owner.getPlayer().getUniqueId());
        protection.setProtectionHook(hook);
        world.getOrCreateChunk(position).addBlockProtection(protection);
        Bukkit.getPluginManager().callEvent(new ProtectionCreatedEvent(protection));
        return protection;
    }
}
