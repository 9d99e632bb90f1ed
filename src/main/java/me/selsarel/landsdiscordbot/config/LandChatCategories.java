package me.selsarel.landsdiscordbot.config;

import me.selsarel.landsdiscordbot.LandsDiscordBot;

import net.dv8tion.jda.api.entities.channel.concrete.Category;

/**
 * Static accessor that reads the land chat category id from the configuration each time it is
 * called.
 */
public class LandChatCategories {

	/**
	 * Returns the Discord category of the land chat.
	 *
	 * @return - category
	 */
	public static Category getCategory() {
		// The id is stored as a long; an unparseable id is written as 0 by the config loader.
		return LandsDiscordBot.getPlugin().getJda().getCategoryById(LandsDiscordBot.getPlugin().getConfiguration().parseLong("categories.land-chat.id"));
	}
}
