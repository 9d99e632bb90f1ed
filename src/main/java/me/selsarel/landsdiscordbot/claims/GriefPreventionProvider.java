/*
 * Answers claim-based protection questions for GriefPrevention by looking up the claim at a
 * location through the shared DataStore and treating a null result from allowBreak, allowBuild,
 * allowContainers or allowAccess as permission. Outside any claim the block checks deny. Access
 * checks there return the caller's wild flag for online players and pass offline ones. The
 * constructor stores the data store before registering, so the provider is usable as soon as the
 * region manager receives it.
 */
package me.selsarel.landsdiscordbot.claims;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.protection.RegionManager;
import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.DataStore;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GriefPreventionProvider extends ProtectionProvider {

    /**
     * Read from the running GriefPrevention instance at construction, so that plugin must already
     * be loaded when this provider is built.
     */
    private final DataStore dataStore;

    public GriefPreventionProvider(String plugin) {
        super(plugin, false);
        this.dataStore = GriefPrevention.instance.dataStore;
        super.register();
    }

    @Override
    public boolean canBreak(Player player, Block block) {
        Claim claim = getClaim(block.getLocation());
        // A block outside every claim yields false, so breaking in unclaimed land is reported as
        // not allowed.
        return claim != null && claim.allowBreak(player, block.getType()) == null;
    }

    @Override
    public boolean canBuild(Player player, Block block) {
        Claim claim = getClaim(block.getLocation());
        return claim != null && claim.allowBuild(player, block.getType()) == null;
    }

    @Override
    public boolean canOpenContainer(Player player, Block block) {
        Claim claim = getClaim(block.getLocation());
        return claim != null && claim.allowContainers(player) == null;
    }

    @Override
    public boolean canUseMaterialAt(Player player, Location location, Material type) {
        // Passing false as the wild flag means an online player standing outside any claim gets
        // false here.
        return canAccessAtWild(player, location, false);
    }

    @Override
    public @Nullable ClaimAccess getMembers(Location location) {
        Claim claim = getClaim(location);
        // The claim found here is captured and used by every later isAllowed call; the owner
        // reported is always the server UUID rather than the claim owner, and the trusted list is
        // always empty.
        return claim == null ? null : new ClaimAccess() {
            @Override
            public boolean isAllowed(UUID uuid) {
                Player player = Bukkit.getPlayer(uuid);
                // Offline players have no Player to test against the claim, so only its owner
                // is allowed.
                return player == null ? uuid.equals(claim.getOwnerID()) : claim.allowAccess(player) == null;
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
        // Denies every UUID at every location.
        return false;
    }

    @Override
    public boolean supportsWilderness() {
        return false;
    }

    @Override
    public RegionManager.ProviderType getType() {
        return RegionManager.ProviderType.CLAIMING;
    }

    @Override
    public boolean isClaimed(Location location) {
        return this.getClaim(location) != null;
    }

    @Override
    public boolean canAccessAt(@NotNull Player player, @NotNull Location location) {
        return canAccessAtWild(player, location, true);
    }

    @Override
    public boolean canAccessAtWild(Player player, Location location, boolean wild) {
        return canAccessUuidAtWild(player.getUniqueId(), location, wild);
    }

    @Override
    public boolean canAccessUuidAtWild(UUID uuid, Location location, boolean wild) {
        Player player = Bukkit.getPlayer(uuid);
        Claim claim = this.getClaim(location);
        if(player == null) {
            // Offline players pass outside claims; inside a claim only its owner passes.
            return claim == null || uuid.equals(claim.getOwnerID());
        }

        if(claim == null) {
            // Example: an online player in unclaimed land gets true through canAccessAt, which
            // passes wild as true, but false through canUseMaterialAt, which passes false.
            return wild;
        }

        return claim.allowAccess(player) == null;
    }

    @Override
    public void ensureLoaded(Location location) throws Throwable {
        // The lookup result is discarded; only the call itself matters here.
        this.getClaim(location);
    }

    private Claim getClaim(Location location) {
        // Every check in this class goes through this single lookup, with height taken into
        // account and no cached claim passed in as a hint.
        return dataStore.getClaimAt(location, false, null);
    }
}
