/*
 * Shared base for the land chat subcommands, providing holder lookup by name and a combined access
 * check that also yields the land chat category. Each check replies to the interaction itself and
 * returns null on failure, so subclasses just return false when they get null.
 */
package me.selsarel.landsdiscordbot.landchat.command;

import java.util.UUID;

import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.lands.api.memberholder.MemberHolder;
import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.config.LandChatCategories;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.commands.SubcommandBase;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.channel.concrete.Category;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.md_5.bungee.api.ChatColor;

import org.jetbrains.annotations.Nullable;

public abstract class LandChatCommand extends SubcommandBase {

    public LandChatCommand(boolean ephemeral, boolean isPrivate) {
        super(ephemeral, isPrivate);
    }

    @Nullable
    protected MemberHolder findHolderByName(String name) {
        LandsIntegration lands = LandsDiscordBot.getPlugin().getLands();
        MemberHolder holder = lands.getLandByName(name);

        if (holder == null) {
            holder = lands.getNationByName(name);
        }

        return holder;
    }

    /**
     * Checks run in order: Discord account linked, caller owns the holder or has Administrator,
     * category configured; the first failure sends its message and returns null.
     */
    protected Category checkAccessAndGetCategory(SlashCommandInteraction e, MemberHolder holder) {
        UUID uuid = LandsDiscordBot.getPlugin().getLinkmanager().getUID(e.getMember().getIdLong());

        if (uuid == null) {
            replyMessage(e, "general.not-linked",
                    new String[]{"{usage}"}, new String[]{LandsDiscordBot.getPlugin().getLinkmanager().getUsage()}).queue();
            return null;
        }

        // Administrators bypass ownership but must still be linked, since the link check comes
        // first.
        if (!holder.getOwnerUID().equals(uuid) && !e.getMember().hasPermission(Permission.ADMINISTRATOR)) {
            replyMessage(e, "channel.owner", new String[]{"{player}", "{object}", "{owner}"},
                    new String[]{CorePlugin.getInstance().getPlayerDataCache().getName(uuid), ChatColor.stripColor(holder.getWarName()),
                    CorePlugin.getInstance().getPlayerDataCache().getName(holder.getOwnerUID())}).queue();
            return null;
        }

        Category category = LandChatCategories.getCategory();

        if (category == null) {
            reply(e, "The server admin didn't setup **categories.land-chat.id** correctly in config. Land chat category does not exist.").queue();
            return null;
        }

        return category;
    }
}
