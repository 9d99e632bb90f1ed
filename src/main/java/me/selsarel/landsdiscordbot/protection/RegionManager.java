/*
 * Keeps a registry of protection providers keyed by name and answers permission and claim
 * questions at a location by asking them in turn. Construction publishes the instance through
 * getInstance and sets the static allowTrusted and globalRegions flags. loadProviders creates the
 * Lands and WorldGuard hooks and calls onLoad on every registered provider. enableProviders, on a
 * 50 ms delayed task, then creates hooks for other enabled plugins that are still missing and
 * enables every provider. Subclasses choose the list returned by getProviders, which the
 * prioritized checks use, while getAllProviders returns the whole registry.
 */
package me.selsarel.landsdiscordbot.protection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.util.TextUtil;
import me.selsarel.landsdiscordbot.claims.BentoBoxRegionProvider;
import me.selsarel.landsdiscordbot.claims.ClaimAccess;
import me.selsarel.landsdiscordbot.claims.GriefPreventionProvider;
import me.selsarel.landsdiscordbot.claims.IridiumSkyblockProvider;
import me.selsarel.landsdiscordbot.claims.LandsRegionProvider;
import me.selsarel.landsdiscordbot.claims.ProtectionProvider;
import me.selsarel.landsdiscordbot.claims.ResidenceHook;
import me.selsarel.landsdiscordbot.claims.TownAccessHook;
import me.selsarel.landsdiscordbot.claims.UltraRegionsProvider;
import me.selsarel.landsdiscordbot.claims.IslandAccessHook;
import me.selsarel.landsdiscordbot.claims.PlotHook;
import me.selsarel.landsdiscordbot.claims.ServerAccessHook;
import me.selsarel.landsdiscordbot.claims.WorldGuardHook;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.jetbrains.annotations.Nullable;

public abstract class RegionManager {

	/**
	 * Static and overwritten by every construction, so all checks read the latest manager's value.
	 * When false, canPlace, canBreak, canInteract and canModify refuse without asking any
	 * provider.
	 */
	public static boolean allowTrusted;
	public static boolean globalRegions;
	/**
	 * The last constructed manager; null until a subclass is built.
	 */
	private static RegionManager instance;

	public final Plugin plugin;

	@Nullable
	public final String flagName;
	/**
	 * Keyed by TextUtil.toLower of the provider name; getProvider and hasProvider apply the same
	 * call, so lookups use the same key form as registration.
	 */
	private final Map<String, ProtectionProvider> regionsByName = new HashMap<>();
	/**
	 * When true, enableProviders logs success only for providers that support wilderness.
	 */
	private final boolean silentNonPrio;
	/**
	 * Types that registerProvider stores; providers of any other type are passed over.
	 */
	private final ProviderType[] types;
	/**
	 * The registered providers whose type is SERVER, in registration order.
	 */
	private final Collection<ServerAccessHook> serverProviders = new ArrayList<>();

	/**
	 * Set by loadProviders; stays null when Lands is absent or this plugin is itself named Lands.
	 */
	@Nullable
	private LandsRegionProvider landsIntegration;

	public RegionManager(Plugin plugin, @Nullable String flagName, boolean allowTrusted, boolean globalRegions) {
		this(plugin, false, ProviderType.values(), flagName, allowTrusted, globalRegions);
	}

	public RegionManager(Plugin plugin, boolean silentNonPrio, ProviderType[] types, @Nullable String flagName, boolean allowTrusted, boolean globalRegions) {
		// A second manager replaces the first as the shared instance.
		instance = this;
		RegionManager.globalRegions = globalRegions;
		RegionManager.allowTrusted = allowTrusted;
		this.plugin = plugin;
		this.silentNonPrio = silentNonPrio;
		this.types = types;
		this.flagName = flagName;
	}

	/**
	 * Empty hooks for subclasses to override.
	 */
	public void onTypeEnabled(me.selsarel.landsdiscordbot.lib.integration.claims.region.RegionArea area) {
	}

	public void onTypeEnabledFor(me.selsarel.landsdiscordbot.lib.integration.claims.region.RegionArea area, UUID playerUID) {

	}

	public static RegionManager getInstance() {
		return instance;
	}

	/**
	 * Returns false when the provider's plugin is missing or the spawn test fails, and throws on a
	 * duplicate name. Otherwise it returns true, including when the type is not in types and
	 * nothing is stored.
	 */
	public boolean registerProvider(ProtectionProvider provider) throws IllegalArgumentException {
		boolean passType = false;

		for (ProviderType type : types) {
			if (provider.getType() == type) {
				passType = true;
				break;
			}
		}

		// An unlisted type reports success without being stored.
		if (!passType) {
			return true;
		}

		if (provider.getPlugin() == null) {
			plugin.getLogger().warning("Could not add region provider: Plugin " + provider.getName() + " is not enabled.");
			return false;
		} else if (hasProvider(provider.getName())) {
			throw new IllegalArgumentException("The provider " + provider.getName() + " is already registered.");
		}

		// With no worlds loaded, the load test is skipped and the provider is stored untested.
		List<World> worlds = Bukkit.getWorlds();

		if (!worlds.isEmpty()) {
			try {
				// Any Throwable, including linkage errors from a mismatched plugin, rejects the
				// provider before it is stored.
				provider.ensureLoaded(worlds.get(0).getSpawnLocation());
			} catch (Throwable e) {
				plugin.getLogger().warning("Integration test failed. Please make sure plugin " + provider.getPlugin().getName() + " is up to date and enabled correctly.");
				e.printStackTrace();
				return false;
			}
		}

		regionsByName.put(TextUtil.toLower(provider.getName()), provider);

		// SERVER providers must be ServerAccessHook instances for this cast; they also stay in the
		// name map.
		if (provider.getType() == ProviderType.SERVER) {
			serverProviders.add((ServerAccessHook) provider);
		}

		return true;
	}

	/**
	 * True as soon as one provider allows the build. A provider that throws is logged and skipped,
	 * so it neither grants nor blocks. Example: if the first provider denies and the second
	 * allows, the result is true.
	 */
	public boolean canPlace(Player player, Block block) {
		if (!allowTrusted) {
			return false;
		}

		for (ProtectionProvider provider : getProviders()) {
			try {
				if (!provider.canBuild(player, block)) {
					continue;
				}

				return true;
			} catch (Throwable e) {
				logAccessError(e, provider);
			}
		}

		return false;
	}

	/**
	 * Same any-provider rule as canPlace, asking each provider's canBreak.
	 */
	public boolean canBreak(Player player, Block block) {
		if (!allowTrusted) {
			return false;
		}

		for (ProtectionProvider provider : getProviders()) {
			try {
				if (!provider.canBreak(player, block)) {
					continue;
				}

				return true;
			} catch (Throwable e) {
				logAccessError(e, provider);
			}
		}

		return false;
	}

	/**
	 * Same any-provider rule as canPlace, asking canOpenContainer.
	 */
	public boolean canInteract(Player player, Block block) {
		if (!allowTrusted) {
			return false;
		}

		for (ProtectionProvider provider : getProviders()) {
			try {
				if (!provider.canOpenContainer(player, block)) {
					continue;
				}

				return true;
			} catch (Throwable e) {
				logAccessError(e, provider);
			}
		}

		return false;
	}

	/**
	 * Same any-provider rule as canPlace, asking canUseMaterialAt for the material at the
	 * location.
	 */
	public boolean canModify(Player player, Location location, Material material) {
		if (!allowTrusted) {
			return false;
		}

		for (ProtectionProvider provider : getProviders()) {
			try {
				if (!provider.canUseMaterialAt(player, location, material)) {
					continue;
				}

				return true;
			} catch (Throwable e) {
				logAccessError(e, provider);
			}
		}

		return false;
	}

	/**
	 * Null until loadProviders finds Lands installed under another plugin.
	 */
	public LandsRegionProvider getLandsIntegration() {
		return landsIntegration;
	}

	/**
	 * The prioritized list used by the checks, and by findRegion and findRegions when priorized is
	 * true. Subclasses may return a narrower collection; here it is the same view as
	 * getAllProviders.
	 */
	public Collection<ProtectionProvider> getProviders() {
		return regionsByName.values();
	}

	@Nullable
	public ProtectionProvider getProvider(String name) {
		return regionsByName.get(TextUtil.toLower(name));
	}

	public Collection<ProtectionProvider> getAllProviders() {
		return regionsByName.values();
	}

	/**
	 * Get the first available region found at a location (complexity: O(n))
	 *
	 * @param location  Location
	 * @param priorized Whether to only check the prioritized providers
	 * @param predicate filter
	 * @return first region available found, null if none
	 */
	@Nullable
	public ClaimAccess findRegion(Location location, boolean priorized, Predicate<ProtectionProvider> predicate) {
		// Returns the first non-null getMembers result in the collection's iteration order; for
		// the HashMap values view, that order is not registration order.
		for (ProtectionProvider provider : priorized ? getProviders() : getAllProviders()) {
			if (!provider.isWorldSupported(location.getWorld())) {
				continue;
			} else if (!predicate.test(provider)) {
				continue;
			}

			ClaimAccess r = provider.getMembers(location);

			if (r == null) {
				continue;
			}

			return r;
		}

		return null;
	}

	/**
	 * Unlike findRegion, collects a region from every matching provider, one entry per provider.
	 * An empty map means no provider reported a region here.
	 */
	public Map<ProtectionProvider, ClaimAccess> findRegions(Location location, boolean priorized, Predicate<ProtectionProvider> predicate) {
		Map<ProtectionProvider, ClaimAccess> regions = new HashMap<>();

		for (ProtectionProvider provider : priorized ? getProviders() : getAllProviders()) {
			if (!provider.isWorldSupported(location.getWorld())) {
				continue;
			} else if (!predicate.test(provider)) {
				continue;
			}

			ClaimAccess r = provider.getMembers(location);

			if (r == null) {
				continue;
			}

			regions.put(provider, r);
		}

		return regions;
	}

	public Collection<ServerAccessHook> getServerProviders() {
		return serverProviders;
	}

	public boolean hasProvider(String name) {
		return regionsByName.containsKey(TextUtil.toLower(name));
	}

	public abstract void initIntegration(Plugin plugin);

	/**
	 * True when any prioritized provider grants the UUID access. Exceptions are not caught here,
	 * unlike canAccess.
	 */
	public boolean canAccessUuid(UUID playerUID, Location location) {
		for (ProtectionProvider provider : getProviders()) {
			if (provider.canAccessUuid(playerUID, location)) {
				return true;
			}
		}

		return false;
	}

	public boolean isProtected(Location location) {
		return isProtectedAt(location, false);
	}

	/**
	 * prio selects getProviders, otherwise every registered provider is asked; isProtected always
	 * passes false.
	 */
	public boolean isProtectedAt(Location location, boolean prio) {
		for (ProtectionProvider provider : prio ? getProviders() : getAllProviders()) {
			if (provider.isClaimed(location)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Asks provider.isProtected rather than isClaimed, over every registered provider.
	 */
	public boolean isProtectedByAny(Location location) {
		for (ProtectionProvider provider : getAllProviders()) {
			if (provider.isProtected(location)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Grants access when any region at the location allows the UUID. If at least one provider
	 * reports a region but none allows, the result is false; if no provider reports a region,
	 * allowWilderness decides. Example: A returns no region and B returns a region that denies the
	 * UUID, so isRegion becomes true and the result is false even with allowWilderness true.
	 */
	public boolean canAccess(UUID uuid, Location location, boolean allowWilderness, boolean onlyPrio) {
		Collection<ProtectionProvider> providers = onlyPrio ? getProviders() : getAllProviders();

		// With no providers, nothing can claim the spot, so it is treated as wilderness.
		if (providers.isEmpty()) {
			return allowWilderness;
		}

		boolean isRegion = false;

		for (ProtectionProvider provider : providers) {
			try {
				ClaimAccess region = provider.getMembers(location);

				if (region == null) {
					continue;
				}

				isRegion = true;

				if (!region.isAllowed(uuid)) {
					continue;
				}

				return true;
			} catch (Throwable e) {
				logAccessError(e, provider);
			}
		}

		return !isRegion && allowWilderness;
	}

	/**
	 * Same flow and wilderness rule as canAccess, but asks isTrusted instead of isAllowed.
	 */
	public boolean canAccessWithRegions(UUID uuid, Location location, boolean allowWilderness, boolean onlyPrio) {
		Collection<ProtectionProvider> providers = onlyPrio ? getProviders() : getAllProviders();

		if (providers.isEmpty()) {
			return allowWilderness;
		}

		boolean isRegion = false;

		for (ProtectionProvider provider : providers) {
			try {
				ClaimAccess region = provider.getMembers(location);

				if (region == null) {
					continue;
				}

				isRegion = true;

				if (!region.isTrusted(uuid)) {
					continue;
				}

				return true;
			} catch (Throwable e) {
				logAccessError(e, provider);
			}
		}

		return !isRegion && allowWilderness;
	}

	/**
	 * A provider whose enable throws is logged and left registered but is not announced.
	 */
	public void enableProviders() {
		CorePlugin.getInstance().getScheduler().runTaskDelayed(() -> {
			// Runs before the enable loop so that providers created here are enabled too.
			initIntegrations();

			getAllProviders().forEach(provider -> {
				try {
					provider.enable();
				} catch (Throwable e) {
					plugin.getLogger().warning("Failed to execute delay enable task for provider: " + provider.getName());
					e.printStackTrace();
					return;
				}

				// in silent mode only providers supporting wilderness are announced
				if (silentNonPrio) {
					if (!provider.supportsWilderness()) {
						return;
					}
				}

				plugin.getLogger().info("Successfully added region provider: " + provider.getName() + " Type: " + provider.getType());
			});
		}, 50, TimeUnit.MILLISECONDS);
	}

	/**
	 * When called before enableProviders, the hooks created here are already registered when the
	 * delayed task runs, so that task enables them and initIntegrations skips their names.
	 */
	public void loadProviders() {
		if (Bukkit.getPluginManager().getPlugin("Lands") != null) {
			// Skipped when this plugin is itself named Lands.
			if (!plugin.getName().equals("Lands")) {
				initIntegration(plugin);
				// The cast yields null when no provider is registered under the name lands.
				this.landsIntegration = (LandsRegionProvider) getProvider("lands");
			}
		}

		Plugin worldGuard = Bukkit.getPluginManager().getPlugin("WorldGuard");

		if (worldGuard != null) {
			new WorldGuardHook("WorldGuard");
		}

		// onLoad failures are logged per provider without stopping the loop.
		getAllProviders().forEach(provider -> {
			try {
				provider.onLoad();
			} catch (Throwable e) {
				plugin.getLogger().warning("Failed to load provider for region checks: " + provider.getName());
				e.printStackTrace();
			}
		});
	}

	protected abstract void initSubIntegration();

	/**
	 * Called only from the delayed task in enableProviders.
	 */
	private void initIntegrations() {
		PluginManager pm = Bukkit.getPluginManager();

		// Each name is skipped when its plugin is not enabled or a provider of that name is
		// already registered, so repeated names and providers from loadProviders are not added
		// twice. ProtectionStones is listed but creates no provider here.
		for (String pluginName : new String[]{"GriefPrevention", "GriefPrevention", "Towny", "SuperiorSkyblock2", "BentoBox", "Residence",
				"WorldGuard", "IridiumSkyblock", "UltraRegions", "PlotSquared", "ProtectionStones"}) {
			try {
				if (!pm.isPluginEnabled(pluginName) || hasProvider(pluginName)) {
					continue;
				}

				switch (pluginName) {
					case "GriefPrevention" -> new GriefPreventionProvider(pluginName);
					case "Towny" -> new TownAccessHook(pluginName);
					case "Residence" -> new ResidenceHook(pluginName);
					case "ProtectionStones" -> {
					}
					case "SuperiorSkyblock2" -> new IslandAccessHook(pluginName);
					case "BentoBox" -> new BentoBoxRegionProvider(pluginName);
					case "WorldGuard" -> new WorldGuardHook(pluginName);
					case "IridiumSkyblock" -> new IridiumSkyblockProvider(pluginName);
					case "UltraRegions" -> new UltraRegionsProvider(pluginName);
					case "PlotSquared" -> new PlotHook(pluginName);
					// An unknown name throws and is caught below as a logged failure.
					default -> throw new IllegalArgumentException("Plugin " + pluginName + " is not a valid integration.");
				}

			} catch (Throwable e) {
				plugin.getLogger().warning("Failed to initialize 3rd party integration: " + pluginName);
				e.printStackTrace();
			}

			try {
				// Runs after each listed plugin that is enabled and not yet registered, even if
				// creating its provider failed; the continue above skips it for every other name.
				initSubIntegration();
			} catch (Throwable e) {
				plugin.getLogger().warning("Failed to run 3rd party sub init.");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared logging for the access checks; the caller goes on to the next provider.
	 */
	private void logAccessError(Throwable e, ProtectionProvider provider) {
		plugin.getLogger().warning("Failed to access integration check. Is plugin " + provider.getName() + " outdated?");
		e.printStackTrace();
	}

	public enum ProviderType {
		CLAIMING,
		/**
		 * Providers of this type are also kept in serverProviders and are excluded by
		 * RegionBuildGuard.
		 */
		SERVER,
		SKYBLOCK;
	}

}
