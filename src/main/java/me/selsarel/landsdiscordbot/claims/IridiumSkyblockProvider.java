/*
 * Maps IridiumSkyblock islands onto the protection checks. Each method resolves the island at a
 * location, then either asks the skyblock API for a named island permission or scans the island's
 * member list for the UUID. Locations outside any island are treated as wilderness, where the wild
 * flag decides access and break or place checks pass. The provider is marked land-only, reports
 * wilderness support, and registers itself only after the API handle is stored.
 */
package me.selsarel.landsdiscordbot.claims;

import com.iridium.iridiumskyblock.IridiumSkyblock;
import com.iridium.iridiumskyblock.api.IridiumSkyblockAPI;
import com.iridium.iridiumskyblock.database.Island;
import com.iridium.iridiumskyblock.database.User;
import com.iridium.iridiumteams.Permission;
import com.iridium.iridiumteams.Rank;
import com.iridium.iridiumteams.database.IridiumUser;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.protection.RegionManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IridiumSkyblockProvider extends ProtectionProvider implements Listener {

    /**
     * Fetched once in the constructor and used for permission and user lookups; island lookups
     * call the API singleton again on each use.
     */
    private final IridiumSkyblockAPI api;

    public IridiumSkyblockProvider(String plugin) {
        super(plugin, true);
        this.api = IridiumSkyblockAPI.getInstance();
        super.register();
    }

    @Override
    public boolean canBreak(Player player, Block block) {
        // The string names the island permission to look up; canFlagAt falls back to membership if
        // the API has none by that name.
        return this.canFlagAt(player, block.getLocation(), "blockBreak");
    }

    @Override
    public boolean canBuild(Player player, Block block) {
        return this.canFlagAt(player, block.getLocation(), "blockPlace");
    }

    @Override
    public boolean canOpenContainer(Player player, Block block) {
        // Containers use plain island membership rather than a named permission, with unclaimed
        // space allowed.
        return this.canAccessAtWild(player, block.getLocation(), true);
    }

    @Override
    public boolean canUseMaterialAt(Player player, Location location, Material type) {
        return this.canAccessAtWild(player, location, false);
    }

    @Override
    public @Nullable
    ClaimAccess getMembers(Location location) {
        Island island = getIsland(location);

        // Members are read from the team manager on every call, so answers follow membership
        // changes made after this object is created.
        return island == null ? null : new ClaimAccess() {
            @Override
            public boolean isAllowed(UUID uuid) {
                // Scans the whole member list; isAllowed and isTrusted give the same answer.
                for (UUID user : this.getTrusted()) {
                    if (user.equals(uuid)) {
                        return true;
                    }
                }

                return false;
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
                return IridiumSkyblock.getInstance().getTeamManager().getMembersOnIsland(island).stream().map(IridiumUser::getUuid).collect(Collectors.toList());
            }
        };
    }

    @Override
    public @NotNull RegionManager.ProviderType getType() {
        return RegionManager.ProviderType.SKYBLOCK;
    }

    @Override
    public boolean canAccessUuid(UUID playerUID, Location location) {
        // Outside any island there is no owner, so access is denied.
        Island island = this.getIsland(location);
        if (island == null) {
            return false;
        }

        for (User user : IridiumSkyblock.getInstance().getTeamManager().getMembersOnIsland(island)) {
            if (user.getUuid().equals(playerUID)) {
                // Only the first entry matching the UUID is checked, and it passes only when its
                // rank id equals the owner rank id, so ordinary members get false.
                return user.getUserRank() == Rank.OWNER.getId();
            }
        }

        return false;
    }

    @Override
    public boolean supportsWilderness() {
        return true;
    }

    @Override
    public boolean isClaimed(Location location) {
        return this.getIsland(location) != null;
    }

    @Override
    public boolean canAccessAt(@NotNull Player player, @NotNull Location location) {
        return this.canAccessAtWild(player, location, true);
    }

    @Override
    public boolean canAccessAtWild(Player player, Location location, boolean wild) {
        return canAccessUuidAtWild(player.getUniqueId(), location, wild);
    }

    @Override
    public boolean canAccessUuidAtWild(UUID uuid, Location location, boolean wild) {
        Island island = this.getIsland(location);
        if (island == null) {
            // Example: with wild true a player outside every island gets true; with wild false, as
            // canUseMaterialAt passes, the same spot gives false.
            return wild;
        }

        // Unlike canAccessUuid, any member of the island passes here, whatever their rank.
        for (User user : IridiumSkyblock.getInstance().getTeamManager().getMembersOnIsland(island)) {
            if (user.getUuid().equals(uuid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing; island lookups go straight to the API on each call.
     */
    @Override
    public void ensureLoaded(Location location) throws Throwable {
    }

    private boolean canFlagAt(Player player, Location location, String flag) {
        Optional<Permission> perm = this.api.getPermissions(flag);
        // When the API knows no permission by this name, the check falls back to island membership
        // with unclaimed space allowed.
        if (perm.isEmpty()) {
            return this.canAccessAtWild(player, location, true);
        }

        Island island = this.getIsland(location);
        // Outside an island the action is allowed; inside, the island's own setting for this user
        // and permission decides.
        return island == null || this.api.getIslandPermission(island, this.api.getUser(player), perm.get(), flag);
    }

    public Island getIsland(Location location) {
        // Unwraps to null so the callers above can use plain null checks.
        return IridiumSkyblockAPI.getInstance().getIslandViaLocation(location).orElse(null);
    }
}
