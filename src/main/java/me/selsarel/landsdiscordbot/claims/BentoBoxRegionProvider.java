/*
 * Adapts BentoBox islands to the ProtectionProvider contract. Each permission check asks the
 * IslandsManager for the island at a location. It then compares the player's island rank with
 * fixed thresholds, and treats spots outside the island's protection box as wilderness. Island ban
 * and delete events become RegionArea spans and are handed to RegionManager. Each span covers the
 * island's min/max X and Z and the world's full height.
 */
package me.selsarel.landsdiscordbot.claims;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.lib.integration.claims.region.RegionArea;
import me.selsarel.landsdiscordbot.protection.RegionManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import world.bentobox.bentobox.BentoBox;
import world.bentobox.bentobox.api.events.island.IslandBanEvent;
import world.bentobox.bentobox.api.events.island.IslandDeleteEvent;
import world.bentobox.bentobox.database.objects.Island;
import world.bentobox.bentobox.managers.IslandsManager;

public class BentoBoxRegionProvider extends ProtectionProvider implements Listener {
    /**
     * Fetched once in the constructor and reused by every lookup.
     */
    private final IslandsManager islands;

    public BentoBoxRegionProvider(String key) {
        super(key, true);
        this.islands = BentoBox.getInstance().getIslands();

        // Runs last, so the islands field is already set when the provider is registered.
        this.register();
    }

    @Override
    public boolean canBreak(Player player, Block block) {
        // Breaking, building and opening containers all pass allowWilderness = true. Outside any
        // island's protection box they are permitted; inside one, a rank of at least 400 is
        // needed.
        return canAccessAtWild(player, block.getLocation(), true);
    }

    @Override
    public boolean canBuild(Player player, Block block) {
        return canAccessAtWild(player, block.getLocation(), true);
    }

    @Override
    public boolean canOpenContainer(Player player, Block block) {
        return canAccessAtWild(player, block.getLocation(), true);
    }

    @Override
    public boolean canUseMaterialAt(Player player, Location location, Material type) {
        // Unlike the block checks, this passes false, so material use outside an island's
        // protection box is denied.
        return this.canAccessUuidAtWild(player.getUniqueId(), location, false);
    }

    /**
     * A non-null location outside the island's protection box yields null instead of an access
     * object. The event handlers pass null, which skips the box test entirely. isTrusted simply
     * reuses the rank >= 400 rule of isAllowed.
     */
    private ClaimAccess toRegionAccess(Island value, @Nullable Location location) {
        if (location != null && !value.getProtectionBoundingBox().contains(location.getBlockX(), location.getBlockY(), location.getBlockZ())) {
            return null;
        }

        return new ClaimAccess() {
            @Override
            public boolean isAllowed(UUID uuid) {
                return value.getRank(uuid) >= 400;
            }

            @Override
            public UUID getOwner() {
                UUID owner = value.getOwner();
                // Ownerless islands report SERVER_UUID, so callers of getOwner never receive null.
                return owner == null ? PlayerCacheManager.SERVER_UUID : owner;
            }

            @Override
            public boolean isTrusted(UUID uuid) {
                return this.isAllowed(uuid);
            }

            @Override
            public Collection<UUID> getTrusted() {
                return value.getMemberSet(400);
            }
        };
    }

    @Override
    public @Nullable ClaimAccess getMembers(Location location) {
        Optional<Island> island = this.islands.getIslandAt(location);
        // Null both when no island is found and when toRegionAccess rejects a location that lies
        // outside the island's protection box.
        return island.map(value -> this.toRegionAccess(value, location)).orElse(null);
    }

    @Override
    public RegionManager.ProviderType getType() {
        return RegionManager.ProviderType.SKYBLOCK;
    }

    @Override
    public boolean isWorldSupported(World world) {
        return BentoBox.getInstance().getIWM().inWorld(world);
    }

    @Override
    public boolean canAccessUuid(UUID playerUID, Location location) {
        Optional<Island> island = this.islands.getIslandAt(location);
        return island.map(value -> {
            if (!value.getProtectionBoundingBox().contains(location.getBlockX(), location.getBlockY(), location.getBlockZ())) {
                return false;
            }

            // Requires a rank of exactly 1000, stricter than the >= 400 used elsewhere. Outside
            // the protection box the answer is false.
            return value.getRank(playerUID) == 1000;
        }).orElse(false);
    }

    @Override
    public boolean supportsWilderness() {
        return true;
    }

    @Override
    public boolean isClaimed(Location location) {
        // Checks only that an island is found, not its protection box. A spot that
        // canAccessUuidAtWild treats as wilderness can therefore still count as claimed here.
        return this.islands.getIslandAt(location).isPresent();
    }

    @Override
    public boolean canAccessAt(@NotNull Player player, @NotNull Location location) {
        return canAccessAtWild(player, location, true);
    }

    @Override
    public boolean canAccessAtWild(Player player, Location location, boolean allowWilderness) {
        return canAccessUuidAtWild(player.getUniqueId(), location, allowWilderness);
    }

    @Override
    public boolean canAccessUuidAtWild(UUID uuid, Location location, boolean allowWilderness) {
        // Worked cases: outside the box, or with no island, the result is allowWilderness. Inside
        // the box, rank 500 gives true and rank 0 gives false.
        Optional<Island> island = this.islands.getIslandAt(location);
        return island.map(value -> {
            if (!value.getProtectionBoundingBox().contains(location.getBlockX(), location.getBlockY(), location.getBlockZ())) {
                return allowWilderness;
            }

            return value.getRank(uuid) >= 400;
        }).orElse(allowWilderness);
    }

    /**
     * MONITOR with ignoreCancelled means only bans that went through are reported. The span runs
     * from world min to max height over the island's X/Z bounds. It carries no initiator and is
     * reported for the banned player only.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onIslandBan(IslandBanEvent e) {
        Island island = e.getIsland();
        World world = island.getWorld();

        RegionManager.getInstance().onTypeEnabledFor(new RegionArea(
                toRegionAccess(island, null),
                null,
                this,
                world,
                new BlockPositionImpl(world, island.getMinX(), world.getMinHeight(), island.getMinZ()),
                new BlockPositionImpl(world, island.getMaxX(), world.getMaxHeight(), island.getMaxZ())
        ), e.getPlayerUUID());
    }

    /**
     * The deleting player is recorded as the initiator, and the span is reported through
     * onTypeEnabled without a target player.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onIslandDelete(IslandDeleteEvent e) {
        Island island = e.getIsland();
        World world = island.getWorld();
        UUID uuid = e.getPlayerUUID();

        RegionManager.getInstance().onTypeEnabled(new RegionArea(
                toRegionAccess(island, null),
                uuid,
                this,
                world,
                new BlockPositionImpl(world, island.getMinX(), world.getMinHeight(), island.getMinZ()),
                new BlockPositionImpl(world, island.getMaxX(), world.getMaxHeight(), island.getMaxZ())
        ));
    }

    @Override
    public void ensureLoaded(Location location) throws Throwable {
        // The lookup result is discarded; only the lookup itself is performed.
        this.islands.getIslandAt(location);
    }
}
