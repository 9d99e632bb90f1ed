/*
 * Implements the chest protection service with no effect: creating or deleting a protection does
 * nothing, every block reports as unprotected, and both territory lookups return null, so callers
 * get the same answers they would for a block nobody has protected.
 */
package me.selsarel.landsdiscordbot.core.protection.claims.chestprotect;

import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;
import me.selsarel.landsdiscordbot.core.service.menu.Territory;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.region.RegionTrust;

import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NoOpBlockProtection implements ChestProtectService {

    /**
     * Nothing is stored, so a later hasProtection call for the same block still returns false.
     */
    @Override
    public void createProtection(RegionTrust holder, CachedPlayer player) {
    }

    @Override
    public void deleteProtection(BlockPositionImpl blockPosition, @Nullable CachedPlayer player) {
    }

    @Override
    public boolean hasProtection(@NotNull Block block) {
        return false;
    }

    @Override
    public Territory getRoleHolder(@NotNull Block block) {
        return null;
    }

    @Override
    public @Nullable Territory getRoleHolderAt(@NotNull BlockPositionImpl block) {
        return null;
    }
}
