/*
 * Connects SkinsRestorer to the plugin's player data in two directions. The constructor adds the
 * hook to SkinProvider.PROVIDERS and subscribes to skin-apply events, passing each applied texture
 * URL to the cached data of the player whose skin changed. getSkinUrl asks SkinsRestorer's player
 * storage for a player's stored skin on demand, using the cached player name.
 */
package me.selsarel.landsdiscordbot.skins;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.Optional;
import java.util.UUID;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.cache.player.PlayerInfo;

import net.skinsrestorer.api.PropertyUtils;
import net.skinsrestorer.api.SkinsRestorer;
import net.skinsrestorer.api.SkinsRestorerProvider;
import net.skinsrestorer.api.event.SkinApplyEvent;
import net.skinsrestorer.api.property.SkinProperty;
import net.skinsrestorer.api.storage.PlayerStorage;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SkinsRestorerHook implements SkinProvider {
	private final SkinsRestorer skinsRestorer;

	public SkinsRestorerHook() {
		this.skinsRestorer = SkinsRestorerProvider.get();
		SkinProvider.PROVIDERS.add(this);
		this.skinsRestorer.getEventBus()
				.subscribe(CorePlugin.getInstance().getPlugin(), SkinApplyEvent.class, e -> {
							// Cancelled applies are ignored, so the cache only follows skins that
							// take effect.
							if (e.isCancelled()) {
								return;
							}

							final Player player = e.getPlayer(Player.class);
							final PlayerInfo playerData = CorePlugin.getInstance().getPlayerDataCache().getData(player.getUniqueId());

							// Players with no cached data are skipped.
							if (playerData != null) {
								final String u = PropertyUtils.getSkinTextureUrl(e.getProperty());

								if (u != null) {
									URL url;

									try {
										url = new URL(u);
									} catch (MalformedURLException ex) {
										CorePlugin.logWarning("Got invalid skin URL from SkinsRestorer: " + u);
										return;
									}
									try {
										playerData.applySkin(url);
									} catch (ConcurrentModificationException e1) {
									}
								}
							}
						}
				);
		CorePlugin.logInfo("[Integrations] Hooked into SkinsRestorer to fetch custom skins.");
	}

	@Nullable
	@Override
	public URL getSkinUrl(@NotNull UUID player) {
		PlayerStorage playerStorage = skinsRestorer.getPlayerStorage();
		Optional<SkinProperty> skinProperty;
		try {
			skinProperty = playerStorage.getSkinForPlayer(player, CorePlugin.getInstance().getPlayerDataCache().getName(player));
			if (!skinProperty.isPresent()) {
				return null;
			}
			final String u = PropertyUtils.getSkinTextureUrl(skinProperty.get());
			if (u == null) {
				return null;
			}
			return new URL(u);
		} catch (Throwable e) {
			CorePlugin.logWarning("Failed to get skin from SkinRestorer. Is SkinRestorer up to date? - " + e.getMessage());
			return null;
		}
	}
}
