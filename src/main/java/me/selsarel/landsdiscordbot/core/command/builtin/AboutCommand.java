/*
 * Implements an info subcommand: it first tells the sender the version is being checked, then
 * asynchronously fetches the latest version and, when it arrives, prints a framed block with the
 * running and latest versions, wiki and resource page links, a licensee profile link and a
 * placeholder-parser line. Subclasses can add lines inside that block by overriding getPlayerData,
 * which is called just before the closing separator.
 */
package me.selsarel.landsdiscordbot.core.command.builtin;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.importer.DataImporter;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.core.language.placeholder.ThirdPartyParser;
import me.selsarel.landsdiscordbot.util.PluginUtil;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public class AboutCommand extends BaseCommand {
    public static String userId = "%%" + "__USER__" + "%%";

    /**
     * Builds the profile link by choosing one of two fixed base URLs, depending on whether
     * DataImporter.getPluginId() returns 1, and then appending userId.
     */
    public static String checkNotInitialized() {
        return (DataImporter.getPluginId() == 1 ? "https://polymart.org/user/" : "https://www.spigotmc.org/members/") + userId;
    }

    public AboutCommand() {
        super("about", true);
    }

    @Override
    public boolean run(@NotNull CommandSender commandSender, String[] args) {
        Language.getDefaultInstance().sendPrefixed(commandSender, "\u00a77Fetching version status...");
        Plugin plugin = CorePlugin.getInstance().getPlugin();
        String v = plugin.getDescription().getVersion();

        // The callback runs only after the update-check future completes, possibly on another
        // thread. The sender can therefore see the "Fetching" line well before the block, while
        // run has already returned true.
        PluginUtil.checkUpdateAsync(false).thenAcceptAsync(version -> {
            String desc;

            // Any difference in the version strings, not only an older running version, takes this
            // branch: the current version is shown in red and the latest in green.
            if (!version.equals(v)) {
                desc = "\u00a77Version:\u00a7c " + v + " \u00a77Latest:\u00a7a " + version;
            } else {
                desc = "\u00a77Version:\u00a7a " + v + " \u00a78(\u00a7alatest\u00a78)";
            }

            commandSender.sendMessage("\u00a77---------<- \u00a76INFO \u00a77->---------");
            commandSender.sendMessage(desc);
            commandSender.sendMessage("\u00a77Wiki:\u00a7e https://github.com/ExampleDeveloper/" + plugin.getName() + "/wiki");
            commandSender.sendMessage("\u00a77Page:\u00a7e https://www.spigotmc.org/resources/" + CorePlugin.getInstance().getPluginWrapper().getResourceId());
            commandSender.sendMessage("\u00a77Licensed to: " + checkNotInitialized());
            commandSender.sendMessage(" ");
            commandSender.sendMessage(ChatColor.GRAY + "Language contains 3rd party placeholders: " + (CorePlugin.getInstance().getPlaceholderParser() instanceof ThirdPartyParser ? "No" : "Yes"));
            getPlayerData(commandSender);
            commandSender.sendMessage("\u00a77---------<- \u00a76INFO \u00a77->---------");
        });

        return true;
    }

    /**
     * Empty hook, called from the async callback between the placeholder line and the closing
     * separator, where overrides can add sender-specific lines.
     */
    protected void getPlayerData(@NotNull CommandSender commandSender) {
    }
}
