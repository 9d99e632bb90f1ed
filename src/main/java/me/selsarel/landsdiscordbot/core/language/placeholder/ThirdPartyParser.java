package me.selsarel.landsdiscordbot.core.language.placeholder;

import me.selsarel.landsdiscordbot.placeholder.PlaceholderParser;

import org.bukkit.entity.Player;

/**
 * Parser used while no placeholder plug-in is installed: third-party placeholders are left in the
 * text as written.
 */
public class ThirdPartyParser implements PlaceholderParser {

    @Override
    public String resolve(Player player, String text) {
        return text;
    }

    /**
     * Behaves the same as resolve: the given text comes back unchanged, so a null text gives null.
     */
    @Override
    public String resolveRaw(Player player, String text) {
        return text;
    }
}
