/*
 * Answers protection questions for PlotSquared plots by turning a Bukkit location into the plot at
 * that spot and checking the plot's owner and added players. Every check goes through getPlotAt,
 * which builds a PlotSquared location and asks the plot area manager first for the area and then
 * for the plot there. A null plot means there is no plot at that spot. Break, build and container
 * checks need the player to be added to the plot. The wild-aware checks also accept the owner and
 * fall back to the caller's wilderness flag outside plots.
 */
package me.selsarel.landsdiscordbot.claims;

import com.plotsquared.core.PlotAPI;
import com.plotsquared.core.plot.Plot;
import com.plotsquared.core.plot.PlotArea;
import com.plotsquared.core.plot.flag.implementations.InstabreakFlag;
import com.sk89q.worldedit.math.BlockVector3;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.protection.RegionManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlotHook extends ProtectionProvider {
	private final PlotAPI plotApi;

	public PlotHook(String name) {
		super(name, true);
		this.plotApi = new PlotAPI();
		// register runs after plotApi is assigned, so the hook is never registered with its API
		// handle unset.
		register();
	}

	@Override
	public boolean canBreak(final Player player, final Block block) {
		return isAddedAt(player.getUniqueId(), block.getLocation());
	}

	@Override
	public boolean canBuild(final Player player, final Block block) {
		return isAddedAt(player.getUniqueId(), block.getLocation());
	}

	@Override
	public boolean canOpenContainer(final Player player, final Block block) {
		return isAddedAt(player.getUniqueId(), block.getLocation());
	}

	@Override
	public boolean canUseMaterialAt(final Player player, final Location location, final Material type) {
		// The material is ignored, and wilderness is passed as false: use is allowed only inside a
		// plot where the player is the owner or added.
		return this.canAccessAtWild(player, location, false);
	}

	@Nullable
	@Override
	public ClaimAccess getMembers(final Location location) {
		// Worlds without any plot area give null. A spot with no plot inside a plot world instead
		// gets a placeholder access owned by the server UUID that denies everyone.
		if (!isWorldSupported(location.getWorld())) {
			return null;
		}

		final Plot plot = getPlotAt(location);
		return plot == null ? new ClaimAccess() {
			@Override
			public boolean isAllowed(UUID uuid) {
				return false;
			}

			@Override
			public UUID getOwner() {
				return PlayerCacheManager.SERVER_UUID;
			}

			@Override
			public boolean isTrusted(UUID uuid) {
				return false;
			}

			@Override
			public Collection<UUID> getTrusted() {
				return Collections.emptyList();
			}
		} : new ClaimAccess() {
			@Override
			public boolean isAllowed(UUID uuid) {
				// Owners and added players both pass, and isTrusted reuses this same test.
				return plot.isOwner(uuid) || plot.isAdded(uuid);
			}

			@Override
			public UUID getOwner() {
				return plot.getOwner();
			}

			@Override
			public boolean isTrusted(UUID uuid) {
				return isAllowed(uuid);
			}

			@Override
			public Collection<UUID> getTrusted() {
				return plot.getTrusted();
			}
		};
	}

	@NotNull
	@Override
	public RegionManager.ProviderType getType() {
		return RegionManager.ProviderType.CLAIMING;
	}

	@Override
	public boolean isWorldSupported(World world) {
		return this.plotApi.getPlotSquared().getPlotAreaManager().hasPlotArea(world.getName());
	}

	@Override
	public boolean canAccessUuid(UUID playerUID, Location location) {
		final Plot plot = getPlotAt(location);
		if (plot == null) {
			return false;
		}

		// Only the plot owner counts here; added players are rejected.
		return plot.isOwner(playerUID);
	}

	@Override
	public boolean supportsWilderness() {
		return true;
	}

	@Override
	public boolean isClaimed(Location location) {
		return getPlotAt(location) != null;
	}

	@Override
	public boolean canAccessAt(@NotNull final Player player, @NotNull Location location) {
		return isAddedAt(player.getUniqueId(), location);
	}

	@Override
	public boolean canAccessAtWild(Player player, Location location, boolean allowWilderness) {
		return canAccessUuidAtWild(player.getUniqueId(), location, allowWilderness);
	}

	@Override
	public boolean canAccessUuidAtWild(UUID uuid, Location location, boolean allowWilderness) {
		final Plot plot = getPlotAt(location);

		return (plot == null ? allowWilderness : (plot.isOwner(uuid) || plot.isAdded(uuid)));
	}

	@Override
	public boolean isOwnerAt(UUID playerUID, Location location) {
		final Plot plot = getPlotAt(location);
		// Returns true where there is no plot, or where the plot's instabreak flag is off; the
		// player UUID is never consulted.
		return plot == null || !plot.getFlag(InstabreakFlag.class);
	}

	@Override
	public void ensureLoaded(Location location) throws Throwable {
	}

	private boolean isAddedAt(UUID playerUID, Location location) {
		final Plot plot = getPlotAt(location);
		if (plot == null) {
			return false;
		}

		// Outside plots this denies; inside a plot, only isAdded decides.
		return plot.isAdded(playerUID);
	}

	@Nullable
	private Plot getPlotAt(Location location) {
		// Yaw and pitch are zero because the lookup only needs the block position.
		final com.plotsquared.core.location.Location loc = com.plotsquared.core.location.Location.at(
				location.getWorld().getName(),
				BlockVector3.at(
						location.getBlockX(),
						location.getBlockY(),
						location.getBlockZ()
				),
				0,
				0
		);

		final PlotArea area = this.plotApi.getPlotSquared().getPlotAreaManager().getPlotArea(loc);
		// When no plot area covers the spot, this returns null before asking for a plot.
		return area == null ? null : area.getPlot(loc);
	}
}
