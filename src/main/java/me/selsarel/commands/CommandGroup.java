/*
 * Groups subcommands under one slash command name and dispatches to them. Children are stored by
 * lowercase name, and each child's path becomes the group's path plus a dot and the child's name.
 * Building turns nested groups into subcommand groups and every other child into a subcommand, and
 * execution picks a child by the subcommand or group name in the interaction.
 */
package me.selsarel.commands;

import java.util.HashMap;
import java.util.Map;

import net.dv8tion.jda.api.interactions.commands.DefaultMemberPermissions;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.interactions.commands.build.CommandData;
import net.dv8tion.jda.api.interactions.commands.build.Commands;
import net.dv8tion.jda.api.interactions.commands.build.SlashCommandData;
import net.dv8tion.jda.api.interactions.commands.build.SubcommandData;
import net.dv8tion.jda.api.interactions.commands.build.SubcommandGroupData;

import org.jetbrains.annotations.Nullable;

public abstract class CommandGroup extends BaseCommand {
    private final Map<String, BaseCommand> subCommands = new HashMap<>();

    /**
     * Passing a parent registers this group under it right away; groups are ephemeral and not
     * private, so they run without a deferral.
     */
    public CommandGroup(@Nullable CommandGroup commandCollection) {
        super(true, false);

        if (commandCollection != null) {
            commandCollection.addCommands(this);
        }
    }

    public CommandGroup() {
        super(true, false);
    }

    public CommandGroup addCommands(BaseCommand... commands) {
        // Paths are set at the moment a child is added, so a nested group must have its own path
        // before it adds children; with group path "mod", a child named "ban" gets "mod.ban".
        String path = getPath() + ".";

        for (BaseCommand command : commands) {
            subCommands.put(command.getName().toLowerCase(), command);
            command.setPath(path + command.getName());
        }

        return this;
    }

    public final CommandData buildCommandData() {
        onBuild();
        onPrepare();

        // Default permissions are enabled only when getPrivileges returns an empty array; any
        // privilege turns the command off for members by default.
        SlashCommandData commandData = Commands.slash(getName(), getDescription()).setDefaultPermissions(getPrivileges().length == 0 ? DefaultMemberPermissions.ENABLED : DefaultMemberPermissions.DISABLED);

        for (BaseCommand subCommand : subCommands.values()) {
            if (subCommand instanceof CommandGroup) {
                commandData.addSubcommandGroups(((CommandGroup) subCommand).toSubcommandGroupData());
            } else {
                commandData.addSubcommands((SubcommandData) subCommand.toCommandData());
            }
        }

        return commandData;
    }

    @Override
    public final String getDescription() {
        return "undefined";
    }

    @Override
    protected final boolean execute(SlashCommandInteraction interaction) {
        String name = interaction.getSubcommandName();

        // When the subcommand name is absent or is not a direct child, the group name is used
        // instead, which is how a nested group is found.
        if (name == null || !subCommands.containsKey(name)) {
            name = interaction.getSubcommandGroup();
        }

        BaseCommand command = subCommands.get(name.toLowerCase());

        if (command == null) {
            reply(interaction, "There's no such subcommand with the name '" + name + "'.").queue();
            return false;
        }

        if (!command.hasPermission(interaction)) {
            return false;
        }

        // Non-ephemeral children are deferred with their privateOnly visibility and run once the
        // deferral completes, so true is returned before they finish.
        if (!command.ephemeral) {
            interaction.deferReply(command.privateOnly).queue(r -> command.execute((SlashCommandInteraction) r.getInteraction()));
            return true;
        }

        return command.execute(interaction);
    }

    protected void onBuild() {
    }

    protected void onPrepare() {
    }

    private SubcommandGroupData toSubcommandGroupData() {
        onPrepare();

        SubcommandGroupData groupData = new SubcommandGroupData(getName(), getDescription());

        for (BaseCommand subCommand : subCommands.values()) {
            groupData.addSubcommands((SubcommandData) subCommand.toCommandData());
        }

        return groupData;
    }

    @Override
    public Object toCommandData() {
        return buildCommandData();
    }
}
