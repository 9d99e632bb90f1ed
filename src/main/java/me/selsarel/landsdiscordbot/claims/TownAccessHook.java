/*
 * Answers protection questions for Towny towns by resolving the town at a location and checking
 * whether the UUID's resident belongs to it. Break, build, container and material checks all
 * funnel through canAccessUuidAtWild with wilderness denied, while canAccessAt allows it.
 * getMembers exposes the same residency test as a ClaimAccess owned by the town's mayor.
 */
package me.selsarel.landsdiscordbot.claims;

import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.WorldCoord;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import me.selsarel.landsdiscordbot.protection.RegionManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TownAccessHook extends ProtectionProvider {

    public TownAccessHook(String id) {
        // register() runs inside the constructor, so creating the hook registers it, here with the
        // ProtectionProvider flag false.
        super(id, false);
        register();
    }

    @NotNull
    @Override
    public RegionManager.ProviderType getType() {
        return RegionManager.ProviderType.CLAIMING;
    }

    @Override
    public boolean canAccessUuid(UUID player, Location location) {
        // Always false, so UUID-only access checks never pass through this provider; town
        // membership is tested in canAccessUuidAtWild instead.
        return false;
    }

    @Override
    public void ensureLoaded(Location location) throws Throwable {
        getTownAt(location);
    }

    @Override
    public boolean isClaimed(Location location) {
        return getTownAt(location) != null;
    }

    @Override
    public boolean canAccessAt(@NotNull Player player, @NotNull Location location) {
        // Passing true makes unclaimed land accessible for general access, unlike the break,
        // build, container and material checks, which pass false.
        return canAccessAtWild(player, location, true);
    }

    @Override
    public boolean canAccessAtWild(Player player, Location location, boolean alloWilderness) {
        return canAccessUuidAtWild(player.getUniqueId(), location, alloWilderness);
    }

    @Override
    public boolean canAccessUuidAtWild(UUID uuid, Location location, boolean allowWilderness) {
        Town town = getTownAt(location);
        if (town == null) {
            return allowWilderness;
        }

        // Residency is the only test, so the mayor and any other resident get the same answer.
        return town.hasResident(TownyAPI.getInstance().getResident(uuid));
    }

    @Override
    public boolean canBreak(Player player, Block block) {
        return canAccessAtWild(player, block.getLocation(), false);
    }

    @Override
    public boolean canBuild(Player player, Block block) {
        return canAccessAtWild(player, block.getLocation(), false);
    }

    @Override
    public boolean canUseMaterialAt(Player player, Location location, Material type) {
        return canAccessAtWild(player, location, false);
    }

    @Override
    public boolean canOpenContainer(Player player, Block block) {
        return canAccessAtWild(player, block.getLocation(), false);
    }

    @Override
    public boolean supportsWilderness() {
        return false;
    }

    @Override
    @Nullable
    public ClaimAccess getMembers(Location location) {
        Town town = getTownAt(location);

        return town == null ? null : new ClaimAccess() {
            @Override
            public boolean isAllowed(UUID uuid) {
                return town.hasResident(TownyAPI.getInstance().getResident(uuid));
            }

            @Override
            public UUID getOwner() {
                return town.getMayor().getUUID();
            }

            @Override
            public boolean isTrusted(UUID uuid) {
                // Trust is the same residency test as isAllowed, while getTrusted lists nobody.
                return isAllowed(uuid);
            }

            @Override
            public Collection<UUID> getTrusted() {
                return Collections.emptyList();
            }
        };
    }

    private Town getTownAt(Location location) {
        // A NotRegisteredException during the lookup becomes null, which isClaimed and the access
        // checks treat as unclaimed land.
        try {
            return WorldCoord.parseWorldCoord(location).getTownBlock().getTown();
        } catch (NotRegisteredException exception) {
            return null;
        }
    }
}
