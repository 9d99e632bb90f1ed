/*
 * Interface that resolves placeholders in a text for a given player.
 */
package me.selsarel.landsdiscordbot.placeholder;

import org.bukkit.entity.Player;

public interface PlaceholderParser {

    String resolve(Player player, String text);

    String resolveRaw(Player player, String text);
}
