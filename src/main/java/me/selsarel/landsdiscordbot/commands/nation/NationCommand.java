/*
 * Declares the nations slash command group, open to the public role, holding a top command for the
 * nation sorting context and the same InboxCommand class the lands group uses.
 */
package me.selsarel.landsdiscordbot.commands.nation;

import me.selsarel.core.messages.MessageConfiguration;
import me.selsarel.landsdiscordbot.commands.SortingMenu;
import me.selsarel.landsdiscordbot.commands.land.InboxCommand;
import me.selsarel.commands.CommandGroup;
import me.selsarel.commands.SubcommandBase;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.interactions.commands.privileges.IntegrationPrivilege;

import org.jetbrains.annotations.NotNull;

public class NationCommand extends CommandGroup {

    @Override
    public String getName() {
        return "nations";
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

    @Override
    protected void onPrepare() {
        // Anonymous top command that differs from the lands version only in the context name it
        // passes, nation, which must exist or SortingMenu.open throws.
        addCommands(new SubcommandBase(true, true) {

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
                SortingMenu.open(e, e.getChannel().asTextChannel(), ephemeral, 10, "nation").send();
                return true;
            }

            @Override
            protected Role getRequiredRole(@NotNull Guild guild) {
                return guild.getPublicRole();
            }

        }, new InboxCommand());
    }
}
