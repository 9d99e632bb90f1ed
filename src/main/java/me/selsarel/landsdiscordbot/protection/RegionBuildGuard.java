/*
 * Decides whether a cached player may build at a location from the claims found there. A bypass
 * permission always allows the build. An unclaimed spot is refused only when the only-land setting
 * is on. A claimed spot needs every non-server region there to allow the player.
 */
package me.selsarel.landsdiscordbot.protection;

import java.util.Map;
import java.util.UUID;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.claims.ClaimAccess;
import me.selsarel.landsdiscordbot.claims.ProtectionProvider;

import org.bukkit.Location;

public class RegionBuildGuard {

	private RegionBuildGuard() {}

	public static boolean canBuildAt(CachedPlayer playerData, Location location) {
		if (playerData.getPlayer().hasPermission(CorePlugin.getInstance().getPermission("bypass.only-land"))) {
			return true;
		}

		// priorized true goes through getProviders, which is the narrowed list under
		// LandsRegionManager; SERVER providers are filtered out, so a spot covered only by
		// server-type regions counts as unclaimed.
		Map<ProtectionProvider, ClaimAccess> regions = RegionManager.getInstance().findRegions(location, true, regionProvider -> regionProvider.getType() != RegionManager.ProviderType.SERVER);

		if (regions.isEmpty()) {
			if (CorePlugin.getInstance().getConfiguration().parseBoolean("integration.lands.only-land")) {
				playerData.translate("creation.only-land", new String[]{"{fullcmd}"}, new String[]{"lands claim"});
				return false;
			}
		} else {
			UUID playerUID = playerData.getUniqueId();

			// every region at this location has to allow the player
			for (ClaimAccess region : regions.values()) {
				// One denying region is enough to refuse here, unlike RegionManager.canAccess,
				// where one allowing region suffices.
				if (!region.isAllowed(playerUID)) {
					playerData.sendMessage("creation.untrusted", null, null);
					return false;
				}
			}
		}

		return true;
	}
}
