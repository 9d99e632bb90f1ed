/*
 * Adapts Lands claims to the ProtectionProvider contract. Permission checks resolve the Area at a
 * location through LandsIntegration and ask it for trust, role flags or the owner role. Locations
 * with no area are wilderness. Lands events are turned into RegionArea objects and passed to
 * RegionManager. These events are chunk unclaims, land deletion, selection unclaims, bans,
 * untrusts and players leaving. Each region is either reported to everyone through onTypeEnabled
 * or to one target player through onTypeEnabledFor. Chunk coordinates throughout come from
 * shifting block coordinates right by 4.
 */
package me.selsarel.landsdiscordbot.claims;

import java.util.Collection;
import java.util.Objects;
import java.util.UUID;

import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;
import me.selsarel.landsdiscordbot.lib.integration.claims.region.RegionArea;
import me.selsarel.landsdiscordbot.protection.RegionManager;
import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.lands.api.blockworks.BlockCoordinate;
import me.selsarel.lands.api.blockworks.BoundingBox;
import me.selsarel.lands.api.events.ChunkDeleteEvent;
import me.selsarel.lands.api.events.LandBanPlayerEvent;
import me.selsarel.lands.api.events.LandDeleteEvent;
import me.selsarel.lands.api.events.LandUntrustPlayerEvent;
import me.selsarel.lands.api.events.PlayerLeaveLandEvent;
import me.selsarel.lands.api.events.land.claiming.selection.LandUnclaimSelectionEvent;
import me.selsarel.lands.api.flags.type.Flags;
import me.selsarel.lands.api.flags.type.RoleFlag;
import me.selsarel.lands.api.land.Area;
import me.selsarel.lands.api.land.Container;
import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.land.LandArea;
import me.selsarel.lands.api.player.LandPlayer;
import me.selsarel.lands.api.role.enums.RoleType;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LandsRegionProvider extends ProtectionProvider implements Listener {
    /**
     * Built once from the plugin in the constructor and exposed through getLandsIntegration.
     */
    protected final LandsIntegration landsIntegration;

    public LandsRegionProvider(Plugin plugin, String key) {
        super(key, true);
        this.landsIntegration = LandsIntegration.of(plugin);

        // Runs after landsIntegration is assigned, so the provider is fully initialised when it is
        // registered.
        this.register();
    }

    @Override
    public boolean canBreak(Player player, Block block) {
        // Break, build and container checks each test a different role flag. They return false in
        // wilderness, and hasRoleFlagAt throws if Lands has no LandPlayer for the player.
        return this.hasRoleFlagAt(player, block.getLocation(), Flags.BLOCK_BREAK);
    }

    @Override
    public boolean canBuild(Player player, Block block) {
        return this.hasRoleFlagAt(player, block.getLocation(), Flags.BLOCK_PLACE);
    }

    @Override
    public boolean isPositionPairAllowed(@Nullable Player player, BlockPositionImpl pos1, BlockPositionImpl pos2) {
        // not allowed if either position is claimed.
        return !isProtected(pos1.toLocation()) && !isProtected(pos2.toLocation());
    }

    @Override
    public boolean canOpenContainer(Player player, Block block) {
        return this.hasRoleFlagAt(player, block.getLocation(), Flags.INTERACT_GENERAL);
    }

    @Override
    public boolean canUseMaterialAt(Player player, Location location, Material type) {
        // Passes allowWilderness = false, so material use with no area at the location is denied.
        return canAccessAtWild(player, location, false);
    }

    /**
     * isAllowed and getTrusted reflect the area's trust list. isTrusted instead tests the
     * ITEM_PICKUP role flag. It uses the UUID overload when Lands returns no LandPlayer, and the
     * LandPlayer overload otherwise.
     */
    private ClaimAccess toRegionAccess(Area area) {
        return new ClaimAccess() {
            @Override
            public boolean isAllowed(UUID uuid) {
                return area.isTrusted(uuid);
            }

            @Override
            public UUID getOwner() {
                return area.getOwnerUID();
            }

            @Override
            public boolean isTrusted(UUID uuid) {
                LandPlayer landPlayer = landsIntegration.getLandPlayer(uuid);
                return landPlayer == null ? area.hasRoleFlag(uuid, Flags.ITEM_PICKUP) : area.hasRoleFlag(landPlayer, Flags.ITEM_PICKUP, null, false);
            }

            @Override
            public Collection<UUID> getTrusted() {
                return area.getTrustedPlayers();
            }
        };
    }

    @Override
    public @Nullable ClaimAccess getMembers(Location location) {
        Area area = getAreaAt(location);
        // Null for wilderness, since getAreaAt returned no area.
        return area == null ? null : toRegionAccess(area);
    }

    public LandsIntegration getLandsIntegration() {
        return landsIntegration;
    }

    public Area getAreaAt(Location location) {
        return this.landsIntegration.getArea(location);
    }

    @Override
    public @NotNull RegionManager.ProviderType getType() {
        return RegionManager.ProviderType.CLAIMING;
    }

    @Override
    public boolean isWorldSupported(World world) {
        return this.landsIntegration.getWorld(world) != null;
    }

    @Override
    public boolean isLandOnly() {
        return true;
    }

    @Override
    public boolean canAccessUuid(UUID playerUID, Location location) {
        Area area = this.getAreaAt(location);
        if (area == null) {
            return false;
        }

        // Only the OWNER role type passes; with no area the result is false.
        return area.getRole(playerUID).getType() == RoleType.OWNER;
    }

    @Override
    public boolean supportsWilderness() {
        return true;
    }

    @Override
    public boolean isClaimed(Location location) {
        // Chunk indices use an arithmetic shift, which floors: block x = 33 gives chunk 2 and x =
        // -1 gives chunk -1. This uses getLandByChunk, while isProtected uses
        // getLandByUnloadedChunk.
        return this.landsIntegration.getLandByChunk(location.getWorld(), location.getBlockX() >> 4, location.getBlockZ() >> 4) != null;
    }

    @Override
    public boolean canAccessAt(@NotNull Player player, @NotNull Location location) {
        // Tests ITEM_PICKUP, the same flag toRegionAccess uses for isTrusted. It is false with no
        // area and throws when no LandPlayer exists.
        return hasRoleFlagAt(player, location, Flags.ITEM_PICKUP);
    }

    @Override
    public boolean isProtected(Location location) {
        return this.landsIntegration.getLandByUnloadedChunk(location.getWorld(), location.getBlockX() >> 4, location.getBlockZ() >> 4) != null;
    }

    @Override
    public boolean canAccessAtWild(Player player, Location location, boolean allowWilderness) {
        return canAccessUuidAtWild(player.getUniqueId(), location, allowWilderness);
    }

    @Override
    public boolean canAccessUuidAtWild(UUID uuid, Location location, boolean allowWilderness) {
        Area area = this.getAreaAt(location);
        if (area == null) {
            return allowWilderness;
        }

        // With an area present, only the trust list decides; role flags are not consulted here.
        return area.isTrusted(uuid);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChunkDelete(ChunkDeleteEvent e) {
        // Only DEFAULT unclaims are reported; any other unclaim type is ignored.
        if (e.getUnclaimType() != ChunkDeleteEvent.UnclaimType.DEFAULT) {
            return;
        }

        // requireNonNull throws with the given message if the land has no container in the event's
        // world. The region covers just the one unclaimed chunk.
        RegionManager.getInstance().onTypeEnabled(createChunkRegion(
                e.getPlayerUID(),
                Objects.requireNonNull(e.getLand().getContainer(e.getWorld()), "Container can't be null for unclaim."),
                e.getX(),
                e.getZ()
        ));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLandBanPlayer(LandBanPlayerEvent e) {
        handleTrustChange(e.getLand(), e.getArea(), e.getPlayerUID(), e.getTargetUUID());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLandDelete(LandDeleteEvent e) {
        RegionManager regionProviders = RegionManager.getInstance();
        // One region per container, each limited to that container's own chunks and Y range, with
        // the deleting player as the initiator.
        e.getLand().getContainers().forEach(container -> regionProviders.onTypeEnabled(createContainerRegion(
                e.getPlayerUID(),
                container
        )));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onUnclaimSelection(LandUnclaimSelectionEvent e) {
        // The container is looked up in the world of the selection's first position, and chunk
        // membership is delegated to the event.
        RegionManager.getInstance().onTypeEnabled(createSelectionRegion(
                e,
                Objects.requireNonNull(e.getLand().getContainer(e.getSelection().getPos1().getWorld()), "Container can't be null for selection.")
        ));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLandUntrustPlayer(LandUntrustPlayerEvent e) {
        handleTrustChange(e.getLand(), e.getArea(), e.getPlayerUID(), e.getTargetUUID());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerLeaveLand(PlayerLeaveLandEvent e) {
        UUID playerUUID = e.getPlayerUID();
        // When a player leaves, that same player is both the initiator and the target of the trust
        // change.
        handleTrustChange(e.getLand(), e.getArea(), playerUUID, playerUUID);
    }

    @Override
    public void ensureLoaded(Location location) throws Throwable {
        // does not require
    }

    /**
     * Returns false with no area. It throws NullPointerException if Lands has no LandPlayer for
     * the player, rather than treating them as lacking the flag.
     */
    private boolean hasRoleFlagAt(Player player, Location location, RoleFlag flag) {
        Area area = this.getAreaAt(location);
        if (area == null) {
            return false;
        }

        return area.hasRoleFlag(
                Objects.requireNonNull(this.landsIntegration.getLandPlayer(player.getUniqueId()), "landPlayer can't be null"),
                flag,
                null,
                false
        );
    }

    /**
     * Corner positions are left null, so containment comes from the overrides. contains needs the
     * Y level inside the container's range and the chunk in the container; containsXZ ignores Y.
     * The world argument is never used.
     */
    private RegionArea createContainerRegion(UUID landPlayer, Container container) {
        return new RegionArea(
                this.toRegionAccess(container.getLand().getDefaultArea()),
                landPlayer,
                this,
                container.getWorld().getWorld(),
                null,
                null
        ) {
            @Override
            public boolean contains(World world, int x, int y, int z) {
                return container.isInYLevel(y) && overlapsChunk(world, x >> 4, z >> 4);
            }

            @Override
            public boolean containsXZ(World world, int x, int z) {
                return overlapsChunk(world, x >> 4, z >> 4);
            }

            @Override
            public boolean overlapsChunk(World world, int x, int z) {
                return container.hasChunk(x, z);
            }
        };
    }

    /**
     * Covers a single chunk. With cx = 3 and cz = -2, block x = 50 maps to 50 >> 4 = 3 and z = -20
     * maps to -20 >> 4 = -2, so the point is contained.
     */
    private RegionArea createChunkRegion(@Nullable UUID landPlayer, Container container, int cx, int cz) {
        return new RegionArea(
                this.toRegionAccess(container.getLand().getDefaultArea()),
                landPlayer,
                this,
                container.getWorld().getWorld(),
                null,
                null
        ) {
            @Override
            public boolean contains(World world, int x, int y, int z) {
                return container.isInYLevel(y) && overlapsChunk(world, x >> 4, z >> 4);
            }

            @Override
            public boolean containsXZ(World world, int x, int z) {
                return overlapsChunk(world, x >> 4, z >> 4);
            }

            @Override
            public boolean overlapsChunk(World world, int x, int z) {
                return x == cx && z == cz;
            }
        };
    }

    /**
     * The initiator is taken from the event. Chunk membership is answered by e.isChunkAffected, so
     * the region covers whatever chunks the selection touched.
     */
    private RegionArea createSelectionRegion(LandUnclaimSelectionEvent e, Container container) {
        UUID landPlayer = e.getPlayerUID();
        return new RegionArea(
                this.toRegionAccess(container.getLand().getDefaultArea()),
                landPlayer,
                this,
                container.getWorld().getWorld(),
                null,
                null
        ) {
            @Override
            public boolean contains(World world, int x, int y, int z) {
                return container.isInYLevel(y) && overlapsChunk(world, x >> 4, z >> 4);
            }

            @Override
            public boolean containsXZ(World world, int x, int z) {
                return overlapsChunk(world, x >> 4, z >> 4);
            }

            @Override
            public boolean overlapsChunk(World world, int x, int z) {
                return e.isChunkAffected(world, x, z);
            }
        };
    }

    /**
     * Picks the region shape from the area. With no area, every container of the land is reported.
     * A LandArea is reported as its bounding box. Any other area becomes the land's chunks minus
     * points where land.getArea finds an area. Each region is reported only to targetUUID, and all
     * of them use the land's default area for access.
     */
    private void handleTrustChange(@NotNull Land land, @Nullable Area area, @Nullable UUID initiatorUUID, @NotNull UUID targetUUID) {
        RegionManager regionProviders = RegionManager.getInstance();
        if (area == null) {
            land.getContainers().forEach(container -> regionProviders.onTypeEnabledFor(
                    createContainerRegion(initiatorUUID, container),
                    targetUUID
            ));

        } else if (area instanceof LandArea) {
            BoundingBox box = ((LandArea) area).getBoundingBox();

            if (box == null) {
                // A LandArea without a bounding box produces no region, so nothing is reported for
                // that change.
                return;
            }

            World world = box.getWorld();
            BlockCoordinate min = box.getMin();
            BlockCoordinate max = box.getMax();

            regionProviders.onTypeEnabledFor(new RegionArea(
                    this.toRegionAccess(land.getDefaultArea()),
                    initiatorUUID,
                    this,
                    world,
                    new BlockPositionImpl(world, min.getX(), min.getY(), min.getZ()),
                    new BlockPositionImpl(world, max.getX(), max.getY(), max.getZ())
            ), targetUUID);

        } else {
            land.getContainers().forEach(container -> regionProviders.onTypeEnabledFor(new RegionArea(
                    this.toRegionAccess(land.getDefaultArea()),
                    initiatorUUID,
                    this,
                    container.getWorld().getWorld(),
                    null,
                    null
            ) {
                @Override
                public boolean contains(World world, int x, int y, int z) {
                    // Unlike the container regions, there is no container Y-range check. A point
                    // counts only if its chunk belongs to the land and land.getArea returns null
                    // for it.
                    return overlapsChunk(world, x >> 4, z >> 4) && land.getArea(new Location(
                            world,
                            x,
                            y,
                            z
                    )) == null;
                }

                @Override
                public boolean containsXZ(World world, int x, int z) {
                    return overlapsChunk(world, x >> 4, z >> 4);
                }

                @Override
                public boolean overlapsChunk(World world, int x, int z) {
                    // The chunk test runs against the whole land rather than the container, so
                    // each per-container region accepts chunks the land holds in the queried
                    // world.
                    return land.hasChunk(world, x, z);
                }
            }, targetUUID));
        }
    }
}
