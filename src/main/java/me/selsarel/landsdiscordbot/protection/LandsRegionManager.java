/*
 * Narrows the base manager to providers that support wilderness. Registration still goes through
 * RegionManager, but only providers that also pass the wilderness check are added to
 * acceptedProviders. getProviders returns that list, so prioritized checks such as canPlace,
 * findRegions with priorized set, and canAccess with onlyPrio see only this subset, while
 * getAllProviders still returns every stored provider.
 */
package me.selsarel.landsdiscordbot.protection;

import java.util.ArrayList;
import java.util.Collection;

import me.selsarel.landsdiscordbot.claims.LandsRegionProvider;
import me.selsarel.landsdiscordbot.claims.ProtectionProvider;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class LandsRegionManager extends RegionManager {

	// registered providers that support wilderness
	private final Collection<ProtectionProvider> acceptedProviders = new ArrayList<>();

	public LandsRegionManager(Plugin plugin, boolean silentNonPrio, ProviderType[] types, @Nullable String flagName, boolean allowTrusted, boolean globalRegions) {
		super(plugin, silentNonPrio, types, flagName, allowTrusted, globalRegions);
	}

	/**
	 * Accepts every ProviderType and turns silentNonPrio off, like the base shortcut constructor.
	 */
	public LandsRegionManager(Plugin plugin, @Nullable String flagName, boolean allowTrusted, boolean globalRegions) {
		super(plugin, false, ProviderType.values(), flagName, allowTrusted, globalRegions);
	}

	@Override
	public void initIntegration(Plugin plugin) {
		// The instance is not kept here; RegionManager.loadProviders reads it back with
		// getProvider("lands") right after this call.
		new LandsRegionProvider(plugin, "Lands");
	}

	@Override
	public Collection<ProtectionProvider> getProviders() {
		return acceptedProviders;
	}

	@Override
	public boolean registerProvider(ProtectionProvider provider) {
		// The base returns true both after storing the provider and when its type is outside the
		// configured types, so both cases reach the wilderness check.
		if (super.registerProvider(provider)) {
			// By this point the base may already have stored the provider by name, so
			// getAllProviders can still return one that is rejected here.
			if (!provider.supportsWilderness()) {
				return false;
			}

			acceptedProviders.add(provider);
			return true;
		}

		return false;
	}

	@Override
	protected void initSubIntegration() {

	}
}
