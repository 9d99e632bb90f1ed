/*
 * Slash command named top that opens the paged ranking menu for the land sorting context with ten
 * entries per page, open to every guild member through the public role.
 */
package me.selsarel.landsdiscordbot.commands.land;

import me.selsarel.core.messages.MessageConfiguration;
import me.selsarel.landsdiscordbot.commands.SortingMenu;
import me.selsarel.commands.SubcommandBase;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;

import org.jetbrains.annotations.NotNull;

public class TopCommand extends SubcommandBase {

    public TopCommand() {
        super(true, true);
    }

    @Override
    public String getDescription() {
        return MessageConfiguration.getDefaultInstance().getString("help.top");
    }

    @Override
    public String getName() {
        return "top";
    }

    @Override
    public Permission getPermission() {
        return Permission.USE_APPLICATION_COMMANDS;
    }

    @Override
    protected boolean execute(SlashCommandInteraction e) {
        // The menu's buttons let the user switch among every sorting in the land context after
        // this first send.
        SortingMenu.open(e, e.getChannel().asTextChannel(), ephemeral, 10, "land").send();
        return true;
    }

    @Override
    protected Role getRequiredRole(@NotNull Guild guild) {
        return guild.getPublicRole();
    }
}
