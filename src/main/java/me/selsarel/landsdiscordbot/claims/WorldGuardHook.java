/*
 * Answers protection questions for WorldGuard regions, either through WorldGuard's flag query for
 * a player or through membership of the region found at a location. enable fills regionManagers
 * with the loaded region managers whose worlds Bukkit knows. Every region lookup goes through that
 * map, so worlds missing from it have no regions and are unsupported. onLoad may register a custom
 * state flag, and onEvent stores it. Once set, canAccess and isPositionPairAllowed test that flag;
 * without it, canAccess defers to the superclass and pairs that touch regions are denied. Offline
 * players are judged only by region membership; online players can also pass through a bypass.
 */
package me.selsarel.landsdiscordbot.claims;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.association.RegionOverlapAssociation;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Uses ServerAccessHook's generic canAccess whenever no custom flag has been stored.
 */
public class WorldGuardHook extends ServerAccessHook {
	/**
	 * Filled only by enable; worlds missing here are treated as having no regions.
	 */
	private final Map<World, RegionManager> regionManagers = new HashMap<>();
	/**
	 * Custom state flag, set by onEvent, which onLoad calls after registering it; null when no
	 * flag name is configured or registration fails.
	 */
	@Nullable
	private StateFlag flag;

	public WorldGuardHook(String plugin) {
		super(plugin);
		register();
	}

	@Override
	public boolean canBreak(final Player player, final Block block) {
		// Flag tests use WorldGuard's region container query rather than regionManagers, so they
		// also work in worlds enable did not record.
		return testFlag(player, block.getLocation(), Flags.BLOCK_BREAK);
	}

	@Override
	public boolean canBuild(final Player player, final Block block) {
		return canAccessLocation(player, block.getLocation());
	}

	@Override
	public boolean canAccessLocation(final Player player, final Location location) {
		// Building is judged by the BLOCK_PLACE flag.
		return testFlag(player, location, Flags.BLOCK_PLACE);
	}

	@Override
	public boolean isPositionPairProtected(BlockPositionImpl pos1, BlockPositionImpl pos2) {
		final ApplicableRegionSet regions = getRegionsIn(pos1, pos2);
		// A null result (unknown world, or no regions while globalRegions is off) counts as
		// unprotected.
		return (regions != null && regions.size() != 0);
	}

	protected ApplicableRegionSet getRegionsIn(BlockPositionImpl pos1, BlockPositionImpl pos2) {
		// Builds a temporary cuboid named check between the two corners and collects every region
		// it overlaps; only pos1's world is used.
		final ApplicableRegionSet regionSet = getApplicableRegions(pos1.world,
				new ProtectedCuboidRegion(
						"check",
						BlockVector3.at(pos1.blockX, pos1.blockY, pos1.blockZ),
						BlockVector3.at(pos2.blockX, pos2.blockY, pos2.blockZ)
				)
		);

		// An empty set is kept only when globalRegions is set. Otherwise an empty set and an
		// unknown world both become null, which callers treat as no regions.
		if (regionSet == null || (regionSet.size() == 0 && !me.selsarel.landsdiscordbot.protection.RegionManager.globalRegions)) {
			return null;
		}

		return regionSet;
	}

	@Override
	public boolean isPositionPairAllowed(final Player player, BlockPositionImpl pos1, BlockPositionImpl pos2) {
		final ApplicableRegionSet regionSet = getRegionsIn(pos1, pos2);
		if (regionSet == null) {
			return true;
		}

		if (this.flag != null) {
			if (player == null) {
				// With no player, the flag is tested for an association with no regions, so the
				// result is the flag's state for a non-member.
				return regionSet.testState(new RegionOverlapAssociation(Collections.emptySet()), this.flag);
			}

			final LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
			return regionSet.testState(localPlayer, this.flag);
		}

		// With no custom flag, any pair that reaches this point is denied: a pair touching a
		// region, or any pair at all when globalRegions keeps an empty set.
		return false;
	}

	@Override
	public boolean canOpenContainer(final Player player, final Block block) {
		return testFlag(player, block.getLocation(), Flags.INTERACT);
	}

	@Override
	public boolean canAccess(final Player player, final Location location, final boolean allowWilderness) {
		if (this.flag == null) {
			return super.canAccess(player, location, allowWilderness);
		}

		final ApplicableRegionSet regionSet = getRegionSetAt(location);
		// Same empty-set rule as getRegionsIn: with no regions and globalRegions off, the
		// wilderness argument decides.
		if (regionSet == null || (regionSet.size() == 0 && !me.selsarel.landsdiscordbot.protection.RegionManager.globalRegions)) {
			return allowWilderness;
		}

		final LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
		return regionSet.testState(localPlayer, this.flag);
	}

	@Override
	public boolean canUseMaterialAt(final Player player, final Location location, final Material type) {
		// The material is ignored, and use outside any region is denied.
		return canAccessAtWild(player, location, false);
	}

	@Nullable
	@Override
	public ClaimAccess getMembers(final Location location) {
		// Only the first region of the applicable set is used, so where regions overlap, the
		// member view follows whichever region iteration yields first.
		final ProtectedRegion region = getRegionAt(location);
		return region == null ? null : new ClaimAccess() {
			@Override
			public boolean isAllowed(UUID uuid) {
				final Player player = Bukkit.getPlayer(uuid);
				// Offline players are allowed only as members or owners of the region.
				if (player == null) {
					return WorldGuardHook.this.isMemberOrOwner(region, WorldGuardPlugin.inst().wrapOfflinePlayer(Bukkit.getOfflinePlayer(uuid)));
				}

				final LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
				// Online players also pass if WorldGuard reports a bypass for them in their
				// current world.
				return WorldGuardHook.this.isMemberOrOwner(region, localPlayer) ||
						WorldGuard.getInstance().getPlatform().getSessionManager().hasBypass(localPlayer, localPlayer.getWorld());
			}

			@Override
			public UUID getOwner() {
				final Collection<UUID> owner = region.getOwners().getUniqueIds();
				// A region with no owners reports the server UUID; with several owners, only the
				// first UUID from the set is returned.
				return owner.isEmpty() ? PlayerCacheManager.SERVER_UUID : owner.iterator().next();
			}

			@Override
			public boolean isTrusted(UUID uuid) {
				final Player player = Bukkit.getPlayer(uuid);
				if (player == null) {
					return WorldGuardHook.this.isMemberOrOwner(region, WorldGuardPlugin.inst().wrapOfflinePlayer(Bukkit.getOfflinePlayer(uuid)));
				}

				// Online players are trusted when the ITEM_PICKUP flag query allows them at the
				// location that getMembers was called with.
				return testFlag(player, location, Flags.ITEM_PICKUP);
			}

			@Override
			public Collection<UUID> getTrusted() {
				return Collections.emptyList();
			}
		};
	}

	@Override
	public boolean isWorldSupported(World world) {
		// True only for worlds recorded by enable.
		return regionManagers.containsKey(world);
	}

	@Override
	public boolean canAccessUuid(UUID playerUID, Location location) {
		// Only online players can be wrapped for the ownership check, so offline UUIDs are denied.
		final Player player = Bukkit.getPlayer(playerUID);
		if (player == null) {
			return false;
		}

		final ApplicableRegionSet regions = getRegionSetAt(location);
		if (regions == null) {
			return false;
		}

		// The player must own all the regions that apply at the location.
		return regions.isOwnerOfAll(WorldGuardPlugin.inst().wrapPlayer(player));
	}

	@Override
	public boolean supportsWilderness() {
		return true;
	}

	@Override
	public boolean isClaimed(Location location) {
		return getRegionAt(location) != null;
	}

	@Override
	public boolean isCustomSupported() {
		return true;
	}

	@Override
	public boolean canAccessAt(@NotNull final Player player, @NotNull Location location) {
		// Access here is decided by the ITEM_PICKUP flag query, not by membership.
		return testFlag(player, location, Flags.ITEM_PICKUP);
	}

	@Override
	public boolean canAccessAtWild(Player player, Location location, boolean allowWilderness) {
		final ProtectedRegion region = getRegionAt(location);
		if (region == null) {
			return allowWilderness;
		}

		final LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
		return isMemberOrOwner(region, localPlayer) ||
				WorldGuard.getInstance().getPlatform().getSessionManager().hasBypass(localPlayer, localPlayer.getWorld());
	}

	@Override
	public boolean canAccessUuidAtWild(UUID uuid, Location location, boolean allowWilderness) {
		final ProtectedRegion region = getRegionAt(location);
		if (region == null) {
			return allowWilderness;
		}

		// Offline UUIDs are handled by wrapping the offline player, so this works whether or not
		// the player is online.
		final LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapOfflinePlayer(Bukkit.getOfflinePlayer(uuid));
		return isMemberOrOwner(region, localPlayer) ||
				WorldGuard.getInstance().getPlatform().getSessionManager().hasBypass(localPlayer, localPlayer.getWorld());
	}

	@Override
	public void enable() {
		super.enable();
		// Only region managers loaded when enable runs are recorded, and a manager whose name
		// matches no Bukkit world is skipped.
		final List<RegionManager> regionManager = WorldGuard.getInstance().getPlatform().getRegionContainer().getLoaded();
		for (RegionManager regionManage : regionManager) {
			final World world = Bukkit.getWorld(regionManage.getName());
			if (world == null) {
				continue;
			}

			regionManagers.put(world, regionManage);
		}
	}

	@Override
	public void onLoad() {
		// Without a configured flag name no custom flag is registered, so flag stays null.
		final String flagName = me.selsarel.landsdiscordbot.protection.RegionManager.getInstance().flagName;

		if (flagName != null) {
			final FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
			try {
				// The flag's default state comes from the integration.flag.default-state setting.
				final StateFlag flag = new StateFlag(flagName, CorePlugin.getInstance().getConfiguration().parseBoolean("integration.flag.default-state"));
				registry.register(flag);
				onEvent(flag);
			} catch (Throwable e) {
				Bukkit.getLogger().warning("Failed to add WorldGuard flag.");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onEvent(Object o) {
		// The object is cast to StateFlag, so passing anything else throws ClassCastException.
		this.flag = (StateFlag) o;
		me.selsarel.landsdiscordbot.protection.RegionManager.getInstance().plugin.getLogger().info("Added flag '" + me.selsarel.landsdiscordbot.protection.RegionManager.getInstance().flagName + "' to the plugin " + getName() + ".");
	}

	@Override
	public void ensureLoaded(Location location) throws Throwable {
	}

	private static boolean testFlag(final Player player, final Location location, final StateFlag flag) {
		RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
		return container.createQuery().testState(BukkitAdapter.adapt(location), WorldGuardPlugin.inst().wrapPlayer(player), flag);
	}

	private ProtectedRegion getGlobalRegion(World world) {
		RegionManager regionManager = regionManagers.get(world);
		// __global__ is WorldGuard's name for the region that covers a whole world; null when the
		// world has no recorded manager.
		return regionManager == null ? null : regionManager.getRegion("__global__");
	}

	private ProtectedRegion getRegionAt(Location location) {
		ApplicableRegionSet regions = getRegionSetAt(location);
		// Returns the first region of the set at the location, or null when the set is empty or
		// the world is unknown.
		return regions == null || regions.size() == 0 ? null : regions.iterator().next();
	}

	@Nullable
	private ApplicableRegionSet getApplicableRegions(World world, ProtectedCuboidRegion region) {
		RegionManager regionManager = regionManagers.get(world);
		if (regionManager == null) {
			return null;
		}

		return regionManager.getApplicableRegions(region);
	}

	@Nullable
	private ApplicableRegionSet getRegionSetAt(Location location) {
		RegionManager regionManager = regionManagers.get(location.getWorld());
		if (regionManager == null) {
			return null;
		}

		// The lookup uses block coordinates, so the fractional position is dropped.
		return regionManager.getApplicableRegions(
				BlockVector3.at(
						location.getBlockX(),
						location.getBlockY(),
						location.getBlockZ()
				)
		);
	}

	private boolean isMemberOrOwner(ProtectedRegion region, LocalPlayer localPlayer) {
		return region.isMember(localPlayer) || region.isOwner(localPlayer);
	}
}
