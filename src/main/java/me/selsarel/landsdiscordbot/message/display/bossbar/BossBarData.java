/*
 * Ties one BossBarManager to an optional repeating task that changes its progress. cancel tears
 * down the bars and stops the task. setProgress turns off the running flag, which the timer
 * started in BossBarMessage checks before each step.
 */
package me.selsarel.landsdiscordbot.message.display.bossbar;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.Predicate;

import me.selsarel.landsdiscordbot.core.service.scheduler.task.ScheduledTask2;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.bukkit.boss.BarColor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class BossBarData {

	public final BossBarManager manager;
	public ScheduledTask2 task;
	/**
	 * Starts true. setProgress sets it false, and the BossBarMessage timer skips its work while it
	 * is false.
	 */
	protected boolean running = true;

	public BossBarData(String id, Collection<Player> players, Predicate<CachedPlayer> shouldAdd) {
		this.manager = BossBarManager.create(id, players, shouldAdd);
	}

	public void cancel() {
		manager.clearBars();
		// The task is assigned only once the delayed start in BossBarMessage runs, so it can still
		// be null here.
		if (task != null) {
			task.cancel();
		}
	}

	public void setProgress(double d) {
		this.running = false;
		manager.setProgress(d);
	}

	public void update(String[] p, Function<Player, String[]> v, @Nullable BarColor barColor) {
		manager.updateTitles(p, v, barColor);
	}
}
