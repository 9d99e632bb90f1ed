/*
 * Contract the claim code uses for chest protections: create or delete a protection at a region's
 * block position, test whether a block is protected, and fetch a Territory view by block or by
 * position, which is null when no protection exists there.
 */
package me.selsarel.landsdiscordbot.core.protection.claims.chestprotect;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.region.RegionTrust;
import me.selsarel.landsdiscordbot.core.service.menu.Territory;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;

import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChestProtectService {
    void createProtection(RegionTrust holder, CachedPlayer player);

    void deleteProtection(BlockPositionImpl blockPosition, @Nullable CachedPlayer player);

    boolean hasProtection(@NotNull Block block);

    @Nullable
    Territory getRoleHolder(@NotNull Block block);

    @Nullable
    Territory getRoleHolderAt(@NotNull BlockPositionImpl block);
}
