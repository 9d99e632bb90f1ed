/*
 * Registers top-level commands with Discord and routes slash command events to them by lowercase
 * name. Registration builds the data for each command, logs and skips any that throw, and queues a
 * single update that replaces the command list, either for one guild or globally.
 */
package me.selsarel.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.interactions.InteractionType;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.interactions.commands.build.CommandData;
import net.dv8tion.jda.api.requests.restaction.CommandListUpdateAction;

import org.jetbrains.annotations.Nullable;

import me.selsarel.core.Bot;

public class CommandManager {
    private final Map<String, BaseCommand> commands = new HashMap<>();

    public void registerCommands(@Nullable Guild guild, BaseCommand... executeables) {
        CommandListUpdateAction updateAction;

        // A null guild means global registration through the bot's JDA instance.
        if (guild != null) {
            updateAction = guild.updateCommands();
        } else {
            updateAction = Bot.getInstance().getJda().updateCommands();
        }

        Collection<CommandData> commandData = new ArrayList<>();

        for (BaseCommand executeable : executeables) {
            // A command whose build throws is neither sent nor added to the map, so it can never
            // be dispatched.
            try {
                commandData.add((CommandData) executeable.toCommandData());
            } catch (Throwable ex) {
                Bot.logError("Failed to add command: " + executeable.getName() + " (" + executeable.getPath() + ")", ex);
                continue;
            }

            commands.put(executeable.getName().toLowerCase(), executeable);
        }

        updateAction.addCommands(commandData).queue(r -> {
            // After Discord confirms, each returned command is looked up in the map, and a console
            // line is printed for any that is not found.
            r.forEach(e -> {
                BaseCommand cmd = getCommand(e.getName());

                if (cmd == null) {
                    System.out.println("[PRIVILEGES] COMMAND " + e.getName() + " DOES NOT EXIST.");
                }
            });
        });
    }

    public boolean handleSlashCommand(SlashCommandInteractionEvent e) {
        if (e.getInteraction().getType() != InteractionType.COMMAND) {
            return false;
        }

        Member member = e.getMember();

        // Events outside a guild or without a member are ignored, because the permission check
        // needs both.
        if (member == null || e.getGuild() == null) {
            return false;
        }

        String cmd = e.getName().toLowerCase();
        BaseCommand command = commands.get(cmd);

        if (command == null) {
            return false;
        }

        if (!command.hasPermission(e)) {
            return false;
        }

        // Ephemeral commands run at once; all other commands are deferred first, with the reply
        // hidden when privateOnly is set.
        if (command.ephemeral) {
            command.execute(e);
        } else if (command instanceof CommandGroup) {
            throw new IllegalStateException("Can't execute non ephemeral command collection.");
        } else {
            e.deferReply(command.privateOnly).queue(r -> command.execute((SlashCommandInteraction) r.getInteraction()));
        }

        return true;
    }

    protected BaseCommand getCommand(String name) {
        return this.commands.get(name.toLowerCase());
    }
}
