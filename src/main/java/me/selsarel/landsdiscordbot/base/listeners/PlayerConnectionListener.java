/*
 * Adds each joining player to the database and refreshes their cached name and skin, then removes
 * them from the database when they quit.
 */
package me.selsarel.landsdiscordbot.base.listeners;

import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.base.BaseComponent2;
import me.selsarel.landsdiscordbot.core.CorePlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerConnectionListener extends BaseComponent2 implements Listener {

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		LandsDiscordBot.getPlugin().getDatabase().addPlayer(e.getPlayer());
		// Starts the player's session in the name and skin cache, which is saved to
		// Data/playercache.json.
		CorePlugin.getInstance().getPlayerDataCache().refreshPlayer(e.getPlayer());
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		// On quit only the database entry is removed, and the player data cache is left unchanged.
		LandsDiscordBot.getPlugin().getDatabase().removePlayer(e.getPlayer());
	}
}
