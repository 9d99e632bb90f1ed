/*
 * Base for a top-level slash command without subcommands, whose data is built from its name and
 * description.
 */
package me.selsarel.commands;

import net.dv8tion.jda.api.interactions.commands.DefaultMemberPermissions;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.interactions.commands.build.Commands;
import net.dv8tion.jda.api.interactions.commands.build.SlashCommandData;

public abstract class SlashCommandBase extends BaseCommand {

    public SlashCommandBase(boolean ephemeral, boolean isPrivate) {
        super(ephemeral, isPrivate);
    }

    public SlashCommandData toSlashCommandData() {
        // Members get the command by default only when getPrivileges is empty; the description
        // comes from the path-based help lookup.
        return Commands.slash(getName(), getDescription()).setDefaultPermissions(getPrivileges().length == 0 ? DefaultMemberPermissions.ENABLED : DefaultMemberPermissions.DISABLED);
    }

    @Override
    protected abstract boolean execute(SlashCommandInteraction interaction);

    @Override
    public Object toCommandData() {
        return toSlashCommandData();
    }
}
