/*
 * A message shown as a boss bar that drains over stay seconds. Sending to players makes a
 * BossBarData whose manager id comes from this message's key and the first player's UUID. The
 * manager then looks this key up in each player's language. After 50 ms a one-second timer lowers
 * progress by 1/stay until it reaches 0, then cancels the bars and the timer. Non-players sent
 * through runConsole get the text as chat.
 */
package me.selsarel.landsdiscordbot.message.display.bossbar;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.language.BaseCommand;
import me.selsarel.landsdiscordbot.language.Language.MessageType;
import me.selsarel.landsdiscordbot.platform.Platform;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BossBarMessage extends BaseCommand {

	final String text;
	final BarColor color;
	final BarStyle style;
	private final String key;
	/**
	 * Seconds the bar takes to empty. With stay 4 progress goes 1.0, 0.75, 0.5, 0.25, 0 and then
	 * cancels. With stay 0, 1.0/stay is Infinity, so progress is clamped to 0 on the first tick.
	 */
	private final int stay;

	public BossBarMessage(String key, boolean containsPAPI, String message, BarColor barColor, BarStyle barStyle, int stay) {
		super(containsPAPI);
		this.stay = stay;
		this.key = key;
		this.color = barColor;
		this.style = barStyle;
		this.text = message;
	}

	@Override
	public String getLabel() {
		return text;
	}

	@Override
	public MessageType getValueMode() {
		return MessageType.BOSSBAR;
	}

	@Override
	public boolean isSupported(String placeholder) {
		return this.text.contains(placeholder);
	}

	@Override
	public String formatMessage(@NotNull Platform source, @Nullable String[] p, @Nullable String[] v) {
		return StringUtils.replaceEach(this.text, p, v);
	}

	@Override
	public Object runConsole(CommandSender target, String[] p, String[] v) {
		if (!(target instanceof Player)) {
			if (isEnabled()) {
				target.sendMessage(formatMessage(p, v));
			}
			return null;
		}

		return runPlayer(((Player) target), p, v);
	}

	@Override
	public Object runPlayerPaged(Player target, String[] placeholders, String[] input, int in, int stay, int out) {
		// The in, stay and out arguments are ignored; the bar drains over this message's own stay.
		return runPlayer(target, placeholders, input);
	}

	@Override
	public Object runPlayer(Player target, String[] p, String[] v) {
		// Every player gets the same value array v.
		return createBossBar(Collections.singleton(target), p, pl -> v);
	}
	
	@Override
	public Object runSenders(Collection<? extends CommandSender> players, @Nullable String[] p, @Nullable String[] v) {
		if (!isEnabled()) {
			return null;
		}

		// Only players are kept, so unlike runConsole, non-player senders get nothing here.
		Collection<Player> pp = players.stream().filter(player -> (player instanceof Player)).map(pl -> (Player) pl).collect(Collectors.toList());
		if (pp.isEmpty()) {
			return null;
		}

		return createBossBar(pp, p, pl -> v);
	}

	@Override
	public boolean isEnabled() {
		return text.length() != 0;
	}

	@NotNull
	private BossBarData createBossBar(Collection<Player> players, String[] p, Function<Player, String[]> v) {
		// Callers pass at least one player: runPlayer passes a singleton and runSenders returns
		// first when the list is empty.
		if (players.isEmpty()) {
			throw new IllegalStateException("players is empty");
		}

		// The key uses the first player's UUID, and the bars are made under it and each language's
		// tag, so a repeated message to the same first player replaces the earlier bar.
		final NamespacedKey namespacedKey = new NamespacedKey(CorePlugin.getInstance().getPlugin(), "msg_" + key + "_" + players.iterator().next().getUniqueId().toString());
		final BossBar oldBossBar = Bukkit.getBossBar(namespacedKey);
		if (oldBossBar != null) {
			oldBossBar.removeAll();
		}

		// The filter accepts everyone; the bars are only shown to the players passed in.
		BossBarData bossBarData = new BossBarData(namespacedKey.getKey(), players, pp -> true);
		// Passing this message's key lets each language show its own version. Languages whose
		// version is not a boss bar get it sent another way.
		bossBarData.manager.setMessage(key, p, v, color);
		CorePlugin.getScheduler().runTaskDelayed(() -> {
			// If setProgress was called on the data during the 50 ms delay, running is false and
			// the drain never starts.
			if (bossBarData.running) {
				bossBarData.manager.setProgress(1.0);
				// shrink the bar once per second so it empties after 'stay' seconds
				bossBarData.task = CorePlugin.getScheduler().runTaskTimer(() -> {
					if (!bossBarData.running) {
						return;
					}

					// Clamped at 0 so a step larger than what is left still ends exactly at empty.
					bossBarData.manager.setProgress(Math.max(0, bossBarData.manager.getProgress() - (1.0 / stay)));
					if (bossBarData.manager.getProgress() <= 0) {
						// Clears every bar and stops this timer, since the task is assigned by
						// then.
						bossBarData.cancel();
					}
				}, 1, 1, TimeUnit.SECONDS);
			}
		}, 50, TimeUnit.MILLISECONDS);

		return bossBarData;
	}
}
