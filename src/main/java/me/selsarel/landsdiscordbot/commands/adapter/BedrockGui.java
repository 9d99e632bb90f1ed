/*
 * Binds an existing plugin command to a BaseCommand so that running or tab-completing it goes to
 * that subcommand through CommandExecutor2's static helpers. Each constructed adapter registers
 * itself as both executor and tab completer and is kept in a shared static map. Callers can later
 * look it up by command name, ignoring case.
 */
package me.selsarel.landsdiscordbot.commands.adapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BedrockGui implements CommandExecutor, TabCompleter {
    protected final CommandExecutor2 commandHandler;
    protected final BaseCommand subCommand;
    /**
     * Shared by every adapter. A second adapter built for the same name replaces the earlier map
     * entry.
     */
    private static final Map<String, BedrockGui> adapters = new HashMap<>();

    public BedrockGui(final CommandExecutor2 commandHandler, final BaseCommand subCommand) throws IllegalArgumentException {
        this(commandHandler, subCommand, subCommand.getName());
    }

    /**
     * The name may differ from the subcommand's own name, but the error message reports the
     * subcommand's name. The check throws before anything is registered, so a failed construction
     * leaves neither an executor nor a map entry.
     */
    public BedrockGui(final CommandExecutor2 commandHandler, final BaseCommand subCommand, String name) throws IllegalArgumentException {
        this.subCommand = subCommand;
        this.commandHandler = commandHandler;

        final PluginCommand pluginCommand = CorePlugin.getInstance().getPlugin().getCommand(name);
        if (pluginCommand == null) {
            throw new IllegalArgumentException("The adapted command " + subCommand.getName() + " does not exist.");
        }

        pluginCommand.setExecutor(this);
        pluginCommand.setTabCompleter(this);

        // Stored lowercased so that getAdapter matches regardless of case.
        adapters.put(TextUtil.toLower(name), this);
    }

    @Nullable
    public static BedrockGui getAdapter(String cmd) {
        // Returns null when no adapter was built for that name.
        return adapters.get(TextUtil.toLower(cmd));
    }

    /**
     * Uses command.getName() rather than the label, so an alias still dispatches with the
     * registered name. For example, args ["info"] become [name, "info"].
     */
    @Override
    public boolean onCommand(final @NotNull CommandSender commandSender,
                             final @NotNull Command command,
                             final @NotNull String label,
                             @NotNull String[] args) {
        // Place command name at start
        args = ArrayUtils.insert(0, args, command.getName());

        // Dispatch command
        return CommandExecutor2.executeSubCommand(commandSender,
                args,
                subCommand,
                true);
    }

    @Nullable
    @Override
    public List<String> onTabComplete(final @NotNull CommandSender commandSender, final @NotNull Command command,
                                      final @NotNull String label,
                                      final @NotNull String[] args) {
        // On a cache miss, completions are computed and cached. Unlike onCommand, args are passed
        // on without the command name, and non-player senders get null for the player.
        final List<String> cached = CommandExecutor2.getCachedCompletions(commandSender, args);
        if (cached != null) {
            return cached;
        }

        final List<String> result = subCommand.getTabCompletions(null,
                commandSender instanceof final Player player ? player : null,
                args);

        CommandExecutor2.cacheCompletions(commandSender, args, result);
        return result;
    }
}
