/*
 * Adapts UltraRegions regions to the protection checks. Each location query finds the managed
 * world, asks the regions API for the regions containing the point, and takes the last result as
 * the region in force; one match or none counts as unclaimed. Access checks compare the caller's
 * UUID with that region's UUID, while unclaimed space follows the wild flag. Break, build,
 * container, canAccessLocation and canAccessAt checks always pass.
 */
package me.selsarel.landsdiscordbot.claims;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import me.TechsCode.UltraRegions.UltraRegions;
import me.TechsCode.UltraRegions.selection.XYZ;
import me.TechsCode.UltraRegions.storage.ManagedWorld;
import me.TechsCode.UltraRegions.storage.Region;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UltraRegionsProvider extends ServerAccessHook {

    public UltraRegionsProvider(String plugin) {
        super(plugin);
        super.register();
    }

    @Override
    public boolean canBreak(Player player, Block block) {
        return true;
    }

    @Override
    public boolean canBuild(Player player, Block block) {
        return true;
    }

    @Override
    public boolean canAccessLocation(Player player, Location location) {
        return true;
    }

    @Override
    public boolean isPositionPairAllowed(@Nullable Player player, BlockPositionImpl pos1, BlockPositionImpl pos2) {
        // Allowed only when neither corner lies in a region; the block coordinates are queried
        // directly instead of being converted to a Location first.
        return this.getRegionAt(pos1.world, pos1.blockX, pos1.blockY, pos1.blockZ) == null
                && this.getRegionAt(pos2.world, pos2.blockX, pos2.blockY, pos2.blockZ) == null;
    }

    @Override
    public boolean canOpenContainer(Player player, Block block) {
        return true;
    }

    @Override
    public boolean canUseMaterialAt(Player player, Location location, Material type) {
        // With wild passed as false, a player in unclaimed space gets false here.
        return this.canAccessAtWild(player, location, false);
    }

    @Override
    public @Nullable
    ClaimAccess getMembers(Location location) {
        Region region = this.getRegion(location);

        // Membership means equality with the region's UUID; the trusted list is always empty and
        // the owner reported is the server UUID.
        return region == null ? null : new ClaimAccess() {
            @Override
            public boolean isAllowed(UUID uuid) {
                return region.getUuid().equals(uuid);
            }

            @Override
            public UUID getOwner() {
                return PlayerCacheManager.SERVER_UUID;
            }

            @Override
            public boolean isTrusted(UUID uuid) {
                return this.isAllowed(uuid);
            }

            @Override
            public Collection<UUID> getTrusted() {
                return Collections.emptyList();
            }
        };
    }

    @Override
    public boolean canAccessUuid(UUID playerUID, Location location) {
        Region region = this.getRegion(location);
        // Outside any region nobody has access; inside one, only a UUID equal to the region's
        // passes.
        return region != null && playerUID.equals(region.getUuid());
    }

    @Override
    public boolean supportsWilderness() {
        return true;
    }

    @Override
    public boolean isClaimed(Location location) {
        return this.getRegion(location) != null;
    }

    @Override
    public boolean canAccessAt(@NotNull Player player, @NotNull Location location) {
        return true;
    }

    @Override
    public boolean canAccessAtWild(Player player, Location location, boolean wild) {
        return this.canAccessUuidAtWild(player.getUniqueId(), location, wild);
    }

    @Override
    public boolean canAccessUuidAtWild(UUID uuid, Location location, boolean wild) {
        Region region = this.getRegion(location);

        // Example: in unclaimed space, wild true gives true; inside a region whose UUID differs
        // from the caller's, the answer is false whatever wild is.
        return region == null ? wild : region.getUuid().equals(uuid);
    }

    /**
     * Ignores every event it is given.
     */
    @Override
    public void onEvent(Object event) {

    }

    @Override
    public void ensureLoaded(Location location) throws Throwable {

    }

    private @Nullable
    Region getRegion(Location location) {
        ManagedWorld world = UltraRegions.getAPI().getWorlds().find(location.getWorld()).orElse(null);
        if (world == null) {
            return null;
        }

        List<Region> regionList = UltraRegions.getAPI().newRegionQuery(world).location(XYZ.from(location)).getRegions();
        // Fewer than two matches counts as no region, so a point covered by only one region
        // reports unclaimed.
        if (regionList.size() < 2) {
            return null;
        }

        // Example: with three matching regions the third one is returned.
        return regionList.get(regionList.size() - 1);
    }

    private @Nullable
    Region getRegionAt(World w, int x, int y, int z) {
        ManagedWorld world = UltraRegions.getAPI().getWorlds().find(w).orElse(null);
        if (world == null) {
            return null;
        }

        // Same rule as getRegion, but the point is built from raw block coordinates.
        List<Region> regionList = UltraRegions.getAPI().newRegionQuery(world).location(new XYZ(x, y, z)).getRegions();
        if (regionList.size() < 2) {
            return null;
        }

        return regionList.get(regionList.size() - 1);
    }
}
