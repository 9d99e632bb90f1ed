/*
 * Answers protection questions for island worlds by looking up the island at a location through
 * the SuperiorSkyblock API and checking the player against it. Break, build and container checks
 * go through hasPrivilege with a named island privilege. Material use goes through
 * canAccessUuidAtWild, which accepts the owner, members and coop players. getMembers and both
 * event handlers wrap an island in the ClaimAccess built by createMemberCheck; the handlers pass
 * it to RegionManager with the island's corners when a player is uncooped or an island is
 * disbanded. Each lookup funnels through getIslandAt, where a null island means the location is
 * outside any island.
 */
package me.selsarel.landsdiscordbot.claims;

import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;
import com.bgsoftware.superiorskyblock.api.events.IslandDisbandEvent;
import com.bgsoftware.superiorskyblock.api.events.IslandUncoopPlayerEvent;
import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.island.IslandPrivilege;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.protection.RegionManager;
import me.selsarel.landsdiscordbot.lib.integration.claims.region.RegionArea;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;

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

public class IslandAccessHook extends ProtectionProvider implements Listener {

    public IslandAccessHook(String identifier) {
        // The ProtectionProvider flag is true here, and register() runs inside the constructor, so
        // creating the hook is enough to register it.
        super(identifier,true);
        register();
    }

    @Override
    public boolean canBreak(Player player, Block block) {
        return hasPrivilege(player, block.getLocation(), IslandPrivilege.getByName("BREAK"));
    }

    @Override
    public boolean canBuild(Player player, Block block) {
        return hasPrivilege(player, block.getLocation(), IslandPrivilege.getByName("BUILD"));
    }

    @Override
    public boolean canOpenContainer(Player player, Block block) {
        return hasPrivilege(player, block.getLocation(), IslandPrivilege.getByName("INTERACT"));
    }

    @Override
    public boolean canUseMaterialAt(Player player, Location location, Material type) {
        // The material type is ignored and plain membership decides; passing false means a
        // location outside any island is denied.
        return canAccessAtWild(player, location, false);
    }

    /**
     * Builds a ClaimAccess over one island; the anonymous class keeps the Island reference and
     * asks it again on every call rather than storing owner or member lists.
     */
    private ClaimAccess createMemberCheck(final Island island) {

        return new ClaimAccess() {
            @Override
            public boolean isAllowed(UUID uuid) {
                //fast check.
                if (island.getOwner().getUniqueId().equals(uuid)) {
                    return true;
                }

                // Anyone who is not the owner is resolved to a SuperiorPlayer and accepted if the
                // island reports them as a member or a coop player.
                SuperiorPlayer player = SuperiorSkyblockAPI.getPlayer(uuid);
                return island.isMember(player) || island.isCoop(player);
            }

            @Override
            public UUID getOwner() {
                return island.getOwner().getUniqueId();
            }

            @Override
            public boolean isTrusted(UUID uuid) {
                // Trust is the PICKUP_DROPS island privilege, not membership, so the answer can
                // differ from isAllowed for the same UUID.
                return island.hasPermission(SuperiorSkyblockAPI.getPlayer(uuid), IslandPrivilege.getByName("PICKUP_DROPS"));
            }

            @Override
            public Collection<UUID> getTrusted() {
                // The trusted list is built from the island's coop players alone, each mapped to
                // its UUID.
                return island.getCoopPlayers().stream().map(SuperiorPlayer::getUniqueId).collect(Collectors.toList());
            }
        };
    }

    @Override
    @Nullable
    public ClaimAccess getMembers(Location location) {
        Island island = getIslandAt(location);
        // Null for locations outside any island, so callers must handle a missing ClaimAccess.
        return island == null ? null : createMemberCheck(island);
    }

    @Override
    public RegionManager.ProviderType getType() {
        return RegionManager.ProviderType.SKYBLOCK;
    }

    @Override
    public boolean isWorldSupported(World world) {
        return SuperiorSkyblockAPI.getGrid().isIslandsWorld(world);
    }

    @Override
    public boolean canAccessUuid(UUID uuid, Location location) {
        // Only the island owner passes this check; members, coop players and any location without
        // an island get false.
        Island island = getIslandAt(location);
        if (island == null) {
            return false;
        }

        return island.getOwner().getUniqueId().equals(uuid);
    }

    @Override
    public boolean supportsWilderness() {
        return true;
    }

    @Override
    public boolean isClaimed(Location location) {
        return getIslandAt(location) != null;
    }

    @Override
    public final boolean canAccessAt(@NotNull Player player, @NotNull Location location) {
        // General access is the PICKUP_DROPS privilege rather than membership, and final keeps
        // subclasses from changing that.
        return hasPrivilege(player, location, IslandPrivilege.getByName("PICKUP_DROPS"));
    }

    @Override
    public boolean canAccessAtWild(Player player, Location location, boolean alloWilderness) {
        return canAccessUuidAtWild(player.getUniqueId(), location, alloWilderness);
    }

    @Override
    public boolean canAccessUuidAtWild(UUID uuid, Location location, boolean allowWilderness) {
        Island island = getIslandAt(location);

        // With no island, the caller's flag is the answer: canUseMaterialAt passes false, so
        // wilderness is denied there.
        if (island == null) {
            return allowWilderness;
        }

        //fast check.
        if (island.getOwner().getUniqueId().equals(uuid)) {
            return true;
        }

        SuperiorPlayer player = SuperiorSkyblockAPI.getPlayer(uuid);
        return island.isMember(player) || island.isCoop(player);
    }

    /**
     * Runs at MONITOR and only for uncancelled events; it notifies RegionManager about the
     * island's full bounds for the uncooped target's UUID alone, forwarding the event's acting
     * player UUID or null when the event has none.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onIslandUncoop(IslandUncoopPlayerEvent e) {
        Island island = e.getIsland();
        // The world of the minimum corner is used as the world of the whole area.
        Location min = island.getMinimum();
        Location max = island.getMaximum();
        SuperiorPlayer player = e.getPlayer();

        RegionManager.getInstance().onTypeEnabledFor(new RegionArea(
                createMemberCheck(island),
                player == null ? null : player.getUniqueId(),
                this,
                min.getWorld(),
                new BlockPositionImpl(min),
                new BlockPositionImpl(max)
        ), e.getTarget().getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onIslandDisband(IslandDisbandEvent e) {
        Island island = e.getIsland();
        Location min = island.getMinimum();
        Location max = island.getMaximum();

        // onTypeEnabled is used instead of onTypeEnabledFor, so no single target UUID is passed
        // and the acting player is null.
        RegionManager.getInstance().onTypeEnabled(new RegionArea(
                createMemberCheck(island),
                null,
                this,
                min.getWorld(),
                new BlockPositionImpl(min),
                new BlockPositionImpl(max)
        ));
    }

    @Override
    public void ensureLoaded(Location location) throws Throwable {
        // The island lookup is the only loading step; its result is discarded.
        getIslandAt(location);
    }

    private boolean hasPrivilege(Player player, Location loc, IslandPrivilege privilege) {
        Island island = getIslandAt(loc);
        // A missing island short-circuits to false before the player is resolved, so privilege
        // checks deny outside islands regardless of wilderness settings.
        return island != null && island.hasPermission(SuperiorSkyblockAPI.getPlayer(player), privilege);
    }

    private Island getIslandAt(Location location) {
        return SuperiorSkyblockAPI.getIslandAt(location);
    }
}
