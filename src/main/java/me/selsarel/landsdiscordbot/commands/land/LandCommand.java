/*
 * Declares the lands slash command group, open to the public role, with three children: a nested
 * channel group for creating and deleting chat channels, the inbox command, and a top command that
 * opens the land sorting menu.
 */
package me.selsarel.landsdiscordbot.commands.land;

import me.selsarel.core.messages.MessageConfiguration;
import me.selsarel.landsdiscordbot.commands.SortingMenu;
import me.selsarel.landsdiscordbot.landchat.command.ChannelCreateCommand;
import me.selsarel.landsdiscordbot.landchat.command.ChannelDeleteCommand;
import me.selsarel.commands.CommandGroup;
import me.selsarel.commands.SubcommandBase;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.interactions.commands.privileges.IntegrationPrivilege;

import org.jetbrains.annotations.NotNull;

public class LandCommand extends CommandGroup {

    @Override
    public String getName() {
        return "lands";
    }

    @Override
    public Permission getPermission() {
        return Permission.USE_APPLICATION_COMMANDS;
    }

    @Override
    public IntegrationPrivilege[] getPrivileges() {
        return new IntegrationPrivilege[0];
    }

    @Override
    protected Role getRequiredRole(@NotNull Guild guild) {
        // Every guild member has the public role, so the group is open to all members.
        return guild.getPublicRole();
    }

    @Override
    protected void onPrepare() {
        // addCommands on the nested group returns a value passed straight in as the first child,
        // so the channel group is registered with its create and delete commands already attached.
        addCommands(new CommandGroup() {
            @Override
            public String getName() {
                return "channel";
            }

            @Override
            public Permission getPermission() {
                return Permission.USE_APPLICATION_COMMANDS;
            }

            @Override
            public IntegrationPrivilege[] getPrivileges() {
                return new IntegrationPrivilege[0];
            }

            @Override
            protected Role getRequiredRole(@NotNull Guild guild) {
                return guild.getPublicRole();
            }
        }.addCommands(new ChannelCreateCommand(), new ChannelDeleteCommand()), new InboxCommand(), new SubcommandBase(true, true) {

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
                // Opens the land sorting context with ten rows per page, as TopCommand does; if
                // that context name were unknown, SortingMenu.open would throw.
                SortingMenu.open(e, e.getChannel().asTextChannel(), ephemeral, 10, "land").send();
                return true;
            }

            @Override
            protected Role getRequiredRole(@NotNull Guild guild) {
                return guild.getPublicRole();
            }

        });
    }
}
