/*
 * Builds help links by appending the plugin's name to a fixed base path, and a page name after one
 * more slash. It also holds a public, reassignable invite link, and the class cannot be
 * instantiated.
 */
package me.selsarel.landsdiscordbot.core.constants;

import org.bukkit.plugin.Plugin;

public class WikiLinks {

    public static String inviteUrl = "https://discord.gg/exampleinvite";

    public static String getWikiUrl(Plugin plugin) {
        return "https://github.com/example-author/" + plugin.getName() + "/wiki";
    }

    public static String getWikiPageUrl(Plugin plugin, String page) {
        return getWikiUrl(plugin) + "/" + page;
    }

    private WikiLinks() {
    }

}
