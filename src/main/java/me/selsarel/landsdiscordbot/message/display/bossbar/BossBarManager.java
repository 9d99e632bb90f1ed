/*
 * Keeps one Bukkit boss bar per Language for a list of players. Each bar is registered under a key
 * built from id and the language tag. setMessage rebuilds the bars only when the message key
 * changes. Players whose language has no boss bar version get that language's message sent
 * directly instead. Titles are filled from placeholder values of each bar's first player. Progress
 * and visibility apply to every current bar and are also given to bars created later.
 */
package me.selsarel.landsdiscordbot.message.display.bossbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.language.BaseCommand;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BossBarManager {

	/**
	 * A copy of the given collection. Membership here decides who is placed on a bar when
	 * setMessage rebuilds.
	 */
	private final Collection<Player> players;
	private final Predicate<CachedPlayer> playerFilter;
	@NotNull
	private final Map<Language, Entry> bars;
	@Nullable
	private String lastMessage;
	private boolean visible;
	private final String id;

	public static class Entry {

		public final BossBar bar;
		public final NamespacedKey key;
		private final BossBarMessage message;

		public Entry(String id, Language messages, BossBarMessage bossbarMessage, double progress) {
			this.message = bossbarMessage;
			// The key is id + "_" + the language tag. Any bar already registered under it loses
			// all its players before the new one is created.
			this.key = new NamespacedKey(CorePlugin.getInstance().getPlugin(), id + "_" + messages.getTag());

			BossBar b = Bukkit.getBossBar(key);
			if (b != null) {
				b.removeAll();
			}

			this.bar = Bukkit.createBossBar(this.key, "", bossbarMessage.color, bossbarMessage.style);
			this.bar.setProgress(progress);
		}
	}

	private BossBarManager(String id, Collection<Player> players, Predicate<CachedPlayer> playerFilter) {
		this.bars = new HashMap<>();
		this.visible = true;
		this.players = new ArrayList<>(players);
		this.id = id;
		this.playerFilter = playerFilter;
	}

	public static BossBarManager create(String id, Collection<Player> players, Predicate<CachedPlayer> playerFilter) {
		return new BossBarManager(id, players, playerFilter);
	}

	public static BossBarManager forPlayer(String id, Player player) {
		// Prefixing the id with the player's UUID gives each player their own bar keys. The filter
		// accepts everyone.
		return new BossBarManager(player.getUniqueId().toString() + "_" + id, Collections.singleton(player), p -> true);
	}

	public static BossBarManager forId(String id, Predicate<CachedPlayer> playerFilter) {
		// Starts with no players; they join later through addPlayer and its filter.
		return new BossBarManager(id, new ArrayList<>(), playerFilter);
	}

	public Collection<Entry> getBars() {
		return bars.values();
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean visible) {
		// Returns early when nothing changes, so bars are only touched on a real change.
		if (this.visible == visible) {
			return;
		}

		this.visible = visible;
		getBars().forEach(b -> b.bar.setVisible(visible));
	}

	private Entry getBar(Language messages) {
		return bars.get(messages);
	}

	/**
	 * Returns false if the filter rejects the player or they are already listed. If no bar exists
	 * yet for their language, the player is only recorded and gets a bar at the next rebuild in
	 * setMessage.
	 */
	public boolean addPlayer(@NotNull CachedPlayer playerData) {
		Objects.requireNonNull(playerData, "player is null");

		Player player = playerData.getPlayer();
		if (!playerFilter.test(playerData)) {
			return false;
		}

		if (!players.contains(player)) {
			players.add(player);
			Entry bossBar = getBar(Language.forSender(player));
			if (bossBar != null) {
				bossBar.bar.addPlayer(player);
			}

			return true;
		} else {
			return false;
		}
	}

	@NotNull
	public Collection<Player> getPlayers() {
		return players;
	}

	public void clearBars() {
		getBars().forEach(b -> {
			// Removes all viewers before unregistering. The players list is kept, so a later
			// setMessage can rebuild for the same people.
			b.bar.removeAll();
			// A newer bar made under the same key stays.
			if (Bukkit.getBossBar(b.key) == b.bar) {
				Bukkit.removeBossBar(b.key);
			}
		});
		this.bars.clear();
	}

	public boolean removePlayer(Player player) {
		// Returns false when the player was not listed, and in that case no bar is touched.
		if (players.remove(player)) {
			Entry bossBar = getBar(Language.forSender(player));
			if (bossBar != null) {
				bossBar.bar.removePlayer(player);
			}

			return true;
		} else {
			return false;
		}
	}

	public void setMessage(String msg, String[] p, Function<Player, String[]> v, @Nullable BarColor barColor) {
		// A different key tears down all bars and rebuilds them for every player's language. The
		// same key only refreshes titles and color.
		if (!msg.equals(lastMessage)) {
			clearBars();

			players.forEach(pl -> {
				Language messages = Language.forSender(pl);
				BaseCommand m = messages.getMessage(msg);
				Entry bossBarData = getBar(messages);

				// The first player of a language creates that language's entry, using the current
				// progress and visibility. Later players of the same language reuse it.
				if (bossBarData == null) {
					if (m instanceof BossBarMessage) {
						bossBarData = new Entry(id, messages, (BossBarMessage) m, progress);
						bars.put(messages, bossBarData);
						bossBarData.bar.setVisible(visible);
					}
				}

				if (bossBarData != null) {
					bossBarData.bar.addPlayer(pl);
				} else if (Objects.requireNonNull(m, "bossBar alternative message shouldn't be null: " + msg).isEnabled()) {
					m.runPlayer(pl, p, v.apply(pl));
				}
			});

			lastMessage = msg;
		}

		updateTitles(p, v, barColor);
	}

	public void updateTitles(@NotNull String[] p, Function<Player, String[]> v, @Nullable BarColor barColor) {
		getBars().forEach(b -> {
			if (barColor != null) {
				b.bar.setColor(barColor);
			}

			// Bars with no viewers are skipped. Values come from the bar's first player, so all
			// viewers of a bar see that player's values.
			List<Player> pps = b.bar.getPlayers();
			if (pps.isEmpty()) {
				return;
			}

			String[] vv = v.apply(pps.get(0));
			b.bar.setTitle(StringUtils.replaceEach(b.message.text, p, vv));
		});
	}

	/**
	 * Starts full at 1 and survives rebuilds, because new entries are created with this value.
	 */
	private double progress = 1;

	public double getProgress() {
		return this.progress;
	}

	public void setProgress(double f) {
		this.progress = f;
		getBars().forEach(b -> b.bar.setProgress(f));
	}
}
