/*
 * Answers protection questions for Residence claims by finding the residence at a location through
 * the residence manager and testing its flag permissions. Break, build and container checks use
 * the destroy, build and container flags and deny outside any residence. canAccessAt and the
 * wild-aware checks decide outside residences by their wilderness argument. Offline players cannot
 * be tested against flags, so UUID-based checks compare them with the residence owner instead.
 */
package me.selsarel.landsdiscordbot.claims;

import com.bekvon.bukkit.residence.Residence;
import com.bekvon.bukkit.residence.containers.Flags;
import com.bekvon.bukkit.residence.protection.ClaimedResidence;
import com.bekvon.bukkit.residence.protection.ResidenceManager;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import me.selsarel.landsdiscordbot.protection.RegionManager;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResidenceHook extends ProtectionProvider {
	private final ResidenceManager residenceManager;

	public ResidenceHook(String name) {
		super(name, false);
		this.residenceManager = Residence.getInstance().getResidenceManager();
		this.register();
	}

	@NotNull
	@Override
	public RegionManager.ProviderType getType() {
		return RegionManager.ProviderType.CLAIMING;
	}

	@Override
	public boolean isPositionPairAllowed(@Nullable Player player, BlockPositionImpl pos1, BlockPositionImpl pos2) {
		// A pair passes only when neither corner lies in a residence; the player argument is not
		// consulted.
		return (!isClaimed(pos1.toLocation()) && !isClaimed(pos2.toLocation()));
	}

	@Nullable
	@Override
	public ClaimAccess getMembers(final Location location) {
		final ClaimedResidence region = getResidence(location);
		// A location outside any residence gives null rather than a deny-all access object.
		return region == null ? null : new ClaimAccess() {
			@Override
			public boolean isAllowed(UUID uuid) {
				// Offline players count as allowed only when they own the residence; online players
				// are judged by the residence build permission.
				final Player player = Bukkit.getPlayer(uuid);
				return player == null ? uuid.equals(region.getOwnerUUID())
						: region.getPermissions().playerHas(player, Flags.build, false);
			}

			@Override
			public UUID getOwner() {
				return region.getOwnerUUID();
			}

			@Override
			public boolean isTrusted(UUID uuid) {
				return isAllowed(uuid);
			}

			@Override
			public Collection<UUID> getTrusted() {
				// Trusted players are not listed; the collection is always empty.
				return Collections.emptyList();
			}
		};
	}

	@Override
	public boolean canAccessUuid(UUID playerUID, Location location) {
		// UUID-only access is always denied by this provider.
		return false;
	}

	@Override
	public void ensureLoaded(Location location) throws Throwable {
		getResidence(location);
	}

	@Override
	public boolean isClaimed(Location location) {
		return getResidence(location) != null;
	}

	@Override
	public boolean canAccessAt(@NotNull final Player player, @NotNull Location location) {
		// Wilderness is passed as true, so outside any residence the player always has access.
		return canAccessAtWild(player, location, true);
	}

	@Override
	public boolean canAccessAtWild(Player player, Location location, boolean allowWilderness) {
		final ClaimedResidence region = getResidence(location);
		if (region == null) {
			return allowWilderness;
		}

		// Inside a residence, access follows the player's build permission.
		return region.getPermissions().playerHas(player, Flags.build, false);
	}

	@Override
	public boolean canAccessUuidAtWild(UUID uuid, Location location, boolean allowWilderness) {
		final Player player = Bukkit.getPlayer(uuid);
		// Offline players cannot be checked against flags, so only the residence owner passes;
		// outside a residence the wilderness argument decides.
		if (player == null) {
			final ClaimedResidence region = getResidence(location);
			return region == null ? allowWilderness : uuid.equals(region.getOwnerUUID());
		}

		return canAccessAtWild(player, location, allowWilderness);
	}

	@Override
	public boolean canBreak(Player player, Block block) {
		final ClaimedResidence region = getResidence(block.getLocation());
		// Outside any residence, breaking is denied rather than treated as wilderness.
		return region != null && region.getPermissions().playerHas(player, Flags.destroy, false);
	}

	@Override
	public boolean canBuild(Player player, Block block) {
		final ClaimedResidence region = getResidence(block.getLocation());
		return region != null && region.getPermissions().playerHas(player, Flags.build, false);
	}

	@Override
	public boolean canUseMaterialAt(Player player, Location location, Material type) {
		// The material is ignored; with wilderness false, use outside a residence is denied and
		// inside it follows the build permission.
		return this.canAccessAtWild(player, location, false);
	}

	@Override
	public boolean canOpenContainer(Player player, Block block) {
		final ClaimedResidence region = getResidence(block.getLocation());
		return region != null && region.getPermissions().playerHas(player, Flags.container, false);
	}

	@Override
	public boolean supportsWilderness() {
		return false;
	}

	private ClaimedResidence getResidence(Location location) {
		return this.residenceManager.getByLoc(location);
	}
}
