/*
 * Roots a command tree: it becomes the server's handler for one plugin command, reads that
 * command's aliases from configuration and registers alias objects in the server command map. Each
 * invocation is routed to a BaseCommand child chosen by the first argument. Subclasses fill the
 * tree in initSubCommands, which the constructor runs before the help child is added and the tree
 * is marked initialized; after that, addSubCommands refuses further children. Static registries
 * map labels to roots, and a set of names from the plugin description lets labels with no handler
 * be dropped from the command map. Tab completion uses the same first-argument routing, with a
 * per-player cache of the last result.
 */
package me.selsarel.landsdiscordbot.commands.adapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.command.argument.Argument;
import me.selsarel.landsdiscordbot.command.argument.ArgumentType;
import me.selsarel.landsdiscordbot.core.command.builtin.HelpCommand;
import me.selsarel.landsdiscordbot.item.ui.command.MenuCommand;
import me.selsarel.landsdiscordbot.core.platform.PaperPlatform;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginIdentifiableCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommandExecutor2 extends Command implements CommandNode, CommandExecutor, PluginIdentifiableCommand, TabCompleter {

    /**
     * Every root built through the non-alias constructor path; it is added at the end of
     * construction even when alias registration failed.
     */
    private static final Set<CommandExecutor2> allCommands = new HashSet<>();
    /**
     * Maps each label, both the main name and every alias, to its root; getCommandByName reads it,
     * and isUnregistered treats a missing label as having no handler.
     */
    private static final Map<String, CommandExecutor2> commandsByLabel = new HashMap<>();
    /**
     * Menu entry points keyed by their name exactly as given; only entries whose menu reports
     * menuCmd are stored.
     */
    protected final Map<String, MenuCommand> menuEntries = new HashMap<>();
    private final List<String> aliases;
    private final String commandName;
    private final JavaPlugin plugin;
    private final String displayName;
    private final String permissionNode;
    private final String messagePrefix;
    /**
     * On the non-alias path this is set once the tree is built; from then on addSubCommands
     * throws, so children can only be added during initSubCommands.
     */
    private boolean initialized = false;
    /**
     * Children keyed by name after TextUtil.toLower; the seven-argument constructor replaces this
     * map with the one passed in.
     */
    private Map<String, BaseCommand> subCommands;
    private me.selsarel.landsdiscordbot.core.command.builtin.MenuCommand menuCommand;

    /**
     * Delegates with isAlias true, so nothing is registered and aliases stay empty; the given
     * children and menu command then replace the empty map and null menu set by the delegate.
     */
    public CommandExecutor2(JavaPlugin plugin, String name, String displayName, @Nullable String permissionPrefix, @Nullable String messagePath, Map<String, BaseCommand> commands, @Nullable me.selsarel.landsdiscordbot.core.command.builtin.MenuCommand menuCommand) {
        this(plugin, name, displayName, permissionPrefix, messagePath, true);
        this.subCommands = commands;
        this.menuCommand = menuCommand;
    }

    public CommandExecutor2(JavaPlugin plugin, String name, String displayName, @Nullable String permissionPrefix, @Nullable String messagePath) {
        this(plugin, name, displayName, permissionPrefix, messagePath, false);
    }

    /**
     * For example, name "lands", messagePath "msg" and a null permissionPrefix give the message
     * prefix "msg." and the permission "lands.command"; the permission is built from the name as
     * passed, not the normalized label.
     */
    public CommandExecutor2(JavaPlugin plugin, String name, String displayName, @Nullable String permissionPrefix, @Nullable String messagePath, boolean isAlias) {
        super(TextUtil.toLower(name));
        this.subCommands = new HashMap<>();
        this.menuCommand = null;
        this.plugin = plugin;
        this.messagePrefix = messagePath == null ? "" : messagePath + ".";
        this.commandName = TextUtil.toLower(name);
        this.displayName = displayName;
        if (permissionPrefix == null) {
            permissionPrefix = name;
        }

        this.permissionNode = permissionPrefix + ".command";
        // Order matters on the non-alias path: children from initSubCommands come first, then
        // help, which is handed the child collection, then the initialized flag (addSubCommands
        // throws after it, so help must precede it), then initialize on every node, help included.
        if (!isAlias) {
            this.initSubCommands();
            this.addHelpCommand();
            this.initialized = true;
            this.initializeNodes(this);
            // Aliases come from the config key command.alias.<name>; a missing list becomes an
            // empty one.
            List<String> al = CorePlugin.getInstance().getConfiguration().getStringList("command.alias." + name);
            this.aliases = al != null ? al : Collections.emptyList();

            // The list is normalized in place, then the main name itself is removed so it is not
            // also registered as an alias.
            for (int i = 0; i < aliases.size(); ++i) {
                aliases.set(i, TextUtil.toLower(aliases.get(i)));
            }

            aliases.removeIf((alias) -> alias.equalsIgnoreCase(TextUtil.toLower(name)));

            // Only when the plugin description declares this command does it get this object as
            // executor and tab completer, with each of its aliases mapped to this root.
            PluginCommand command = plugin.getCommand(name);
            if (command != null) {
                command.setExecutor(this);
                command.setTabCompleter(this);
                command.setAliases(aliases);
                command.getAliases().forEach((alias) -> commandsByLabel.put(TextUtil.toLower(alias), this));
            }

            try {
                CommandMap commandMap = getCommandMap();
                // Each alias first evicts whatever command holds that label in the command map,
                // then gets its own object from createAlias; the loop runs over an array copy of
                // the alias list.
                for (String alias : getAliases().toArray(new String[0])) {
                    Command existing = commandMap.getCommand(alias);
                    if (existing != null) {
                        existing.unregister(commandMap);
                    }

                    CommandExecutor2 alias_command = createAlias(alias);
                    commandMap.register(alias, alias_command);
                    commandsByLabel.put(alias, this);
                }

                // A NoSuchMethodException from the refresh only logs a warning; any other failure
                // in this block, including reading the command map reflectively, is caught below
                // and logged, and construction continues.
                try {
                    CorePlugin.getInstance().getVersionAdapter().refreshCommands();
                } catch (NoSuchMethodException e) {
                    CorePlugin.logWarning("Your current server version does not support command aliases. Failed to register aliases for command: " + name + ". You can either update to newer server versions or just ignore this warning.");
                }
            } catch (Throwable ex) {
                CorePlugin.logError("Failed to register aliases for command: " + name + " Your current server version does not seem to support this. You can either update to newer server versions or just ignore this error.", ex);
            }

            // Reached whether or not alias registration succeeded, so on this path the main name
            // always resolves through getCommandByName.
            allCommands.add(this);
            commandsByLabel.put(TextUtil.toLower(this.getName()), this);
        } else {
            // Alias objects carry no aliases of their own, so isAlias returns false for every
            // label on them.
            this.aliases = Collections.emptyList();
        }
    }

    @Override
    public String getParentName() {
        return "";
    }

    /**
     * True when the label is declared in the plugin description but no root owns it and
     * BedrockGui.getAdapter returns null for it; unregisterDisabledCommands removes such labels.
     */
    public static boolean isUnregistered(String command) {
        return isConfigured(command) && getCommandByName(command) == null && BedrockGui.getAdapter(command) == null;
    }

    /**
     * Labels and aliases from the plugin description, filled by loadDisabledCommands; until then
     * isConfigured returns false for every name.
     */
    private static final Set<String> commandNames = new HashSet<>();

    /**
     * Rebuilds the set from scratch from every declared command name plus each entry of an aliases
     * value that is a List; alias values of any other type are skipped. Run it before
     * unregisterDisabledCommands, which otherwise finds nothing to remove.
     */
    public static void loadDisabledCommands() {
        commandNames.clear();
        Map<String, Map<String, Object>> map = CorePlugin.getInstance().getPlugin().getDescription().getCommands();
        commandNames.addAll(map.keySet().stream().map(TextUtil::toLower).collect(Collectors.toSet()));
        map.values().forEach((m) -> {
            Object aliases = m.get("aliases");
            if (aliases instanceof List<?>) {
                List<?> l = (List<?>) aliases;
                l.forEach((o) -> commandNames.add(TextUtil.toLower(o.toString())));
            }

        });
    }

    public static boolean isConfigured(String cmd) {
        return commandNames.contains(TextUtil.toLower(cmd));
    }

    /**
     * A failure is logged instead of being thrown to the caller.
     */
    public static void unregisterDisabledCommands() {
        try {
            unregisterConfigured();
        } catch (Throwable e) {
            CorePlugin.logError("Failed to unregister disabled commands", e);
        }

    }

    /**
     * A reflection failure for one label is logged and the loop moves on to the next label.
     */
    private static void unregisterConfigured() {
        commandNames.forEach((cmd) -> {
            if (isUnregistered(cmd)) {
                try {
                    unregisterCommand(cmd);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    CorePlugin.logError("Failed to unregister disabled command", e);
                }
            }

        });
    }

    @Nullable
    public static CommandExecutor2 getCommandByName(String cmd) {
        return commandsByLabel.get(TextUtil.toLower(cmd));
    }

    /**
     * A label that the command map does not know does nothing.
     */
    public static void unregisterCommand(@NotNull String cmd) throws NoSuchFieldException, IllegalAccessException {
        CommandMap commandMap = getCommandMap();
        Command existing = commandMap.getCommand(cmd);
        if (existing != null) {
            existing.unregister(commandMap);
        }

    }

    /**
     * Returns the static set itself, not a copy.
     */
    public static Collection<CommandExecutor2> getAllCommands() {
        return allCommands;
    }

    // the server's command map is not exposed by the API, so it is read reflectively
    public static CommandMap getCommandMap() throws NoSuchFieldError, SecurityException, IllegalAccessException, IllegalArgumentException, NoSuchFieldException {
        // Throws NoSuchFieldException when the server class has no field of that name; the
        // constructor and unregisterConfigured catch it.
        Field bukkitCommandMap = Bukkit.getServer().getClass().getDeclaredField("commandMap");
        bukkitCommandMap.setAccessible(true);
        return (CommandMap)bukkitCommandMap.get(Bukkit.getServer());
    }

    /**
     * Checks run in this order: permission, console support, argument count, then execution. When
     * removeArg0 is set, the count ignores args[0]. For example, ["claim","Bob"] gives 1, so a sub-command needing 2
     * shows its usage instead.
     */
    public static boolean executeSubCommand(CommandSender commandSender, String[] args, BaseCommand subCommand, boolean removeArg0) {
        String permission = subCommand.getPermissionNode();
        if (permission != null && !commandSender.hasPermission(permission)) {
            CorePlugin.getInstance().getPlayerCacheManager().getPlayerData(commandSender).sendMessage("general.no-permission", new String[]{"{permission}"}, new String[]{permission});
            return false;
        } else if (!subCommand.supportsConsole() && !BaseCommand.requirePlayer(commandSender)) {
            return false;
        } else if ((removeArg0 ? Math.max(0, args.length - 1) : args.length) < subCommand.getRequiredArgumentCount()) {
            // With too few arguments, a sub-command whose first argument is itself a command
            // either runs itself with no arguments (isExecuteRoot) or runs its help child;
            // requireNonNull turns a missing help child into a NullPointerException naming the
            // collection's label.
            Argument argument = subCommand.getArgument(0);
            if (argument != null && argument.getType() == ArgumentType.COMMAND) {
                if (subCommand.isExecuteRoot()) {
                    return subCommand.run(commandSender, new String[0]);
                } else {
                    Objects.requireNonNull(subCommand.getSubCommand("help"), "help is null for collection: " + subCommand.getCommandLabel(commandSender)).run(commandSender, new String[0]);
                    return true;
                }
            } else {
                // Any other shortage shows the sub-command's help and reports failure.
                subCommand.sendHelp(commandSender);
                return false;
            }
        } else {
            if (removeArg0) {
                // Drops the sub-command's own name, so ["claim","Bob"] becomes ["Bob"].
                args = Arrays.copyOfRange(args, 1, args.length);
            }

            try {
                return subCommand.execute(commandSender, args);
            } catch (Exception ex) {
                CorePlugin.logWarning("Failed to execute subcommand: " + subCommand.getName() + " - " + CorePlugin.getInstance().getPlugin().getDescription().getVersion());
                String date = (new Date()).toString();
                ex.printStackTrace();
                String error = ex.getMessage();
                if (error == null) {
                    error = "err:null";
                }

                commandSender.sendMessage(ChatColor.RED + "[" + CorePlugin.getInstance().getPlugin().getName() + "] A unexpected error occured. Error: " + error + " Date: " + date);
                commandSender.sendMessage(ChatColor.WHITE + "Please open a bugreport on our Discord server (https://discord.example/support) or contact us via private message on the forums.");
                return false;
            }
        }
    }

    /**
     * Called when the command map dispatches to an object directly, as for the alias objects
     * registered there; it shares onCommand with the PluginCommand path.
     */
    public boolean execute(@NotNull CommandSender commandSender, @NotNull String label, @NotNull String[] strings) {
        return this.onCommand(commandSender, this, label, strings);
    }

    /**
     * Looks the name up as an exact key, with no TextUtil.toLower step, and requireNonNull throws
     * when no child has that key; args are passed on unchanged because removeArg0 is false.
     */
    public final boolean runSubCommand(@NotNull CommandSender sender, @NotNull String subCommand, @NotNull String[] args) {
        return executeSubCommand(sender, args, Objects.requireNonNull(this.findSubCommand(subCommand)), false);
    }

    @NotNull
    public final List<String> getAliases() {
        return this.aliases;
    }

    @Override
    @Nullable
    public final Argument getArgument(int i) {
        return null;
    }

    @Nullable
    public final BaseCommand findSubCommand(String name) {
        // Exact-key lookup; keys are stored after TextUtil.toLower, so callers must pass that
        // form, unlike getSubCommand.
        return subCommands.get(name);
    }

    @NotNull
    public final Map<String, BaseCommand> getSubCommandMap() {
        return this.subCommands;
    }

    @NotNull
    public final Collection<String> getMenuNames() {
        return this.menuEntries.keySet();
    }

    @Nullable
    public final MenuCommand getMenuEntry(String name) {
        // The lookup name goes through TextUtil.toLower while addMenuEntries stores names as
        // given, so only entries stored in that form are found here.
        return this.menuEntries.get(TextUtil.toLower(name));
    }

    @NotNull
    public final Collection<MenuCommand> getMenuEntries() {
        return this.menuEntries.values();
    }

    @Override
    @NotNull
    public final String getHelpPath() {
        // For example, the label lands gives command.lands.main.
        return "command." + this.commandName + ".main";
    }

    @Nullable
    public final me.selsarel.landsdiscordbot.core.command.builtin.MenuCommand getMenuCommand() {
        return this.menuCommand;
    }

    /**
     * Goes through addSubCommands, so the same main-thread and not-yet-initialized checks apply;
     * once set, onCommand sends players who give no arguments to the menu.
     */
    public final void addMenuCommand(me.selsarel.landsdiscordbot.core.command.builtin.MenuCommand menuCommand) {
        this.addSubCommands(new BaseCommand[]{menuCommand});
        this.menuCommand = menuCommand;
    }

    @Override
    @NotNull
    public final String getPathPrefix() {
        return this.messagePrefix;
    }

    @Override
    @NotNull
    public final String getName() {
        return this.commandName;
    }

    @Override
    @Nullable
    public final CommandNode getParent() {
        return null;
    }

    @Override
    @NotNull
    public final String getCommandLabel(@Nullable CommandSender sender) {
        return this.commandName;
    }

    @Override
    @NotNull
    public final String getFullCommand(@Nullable CommandSender sender) {
        // Returns the display name rather than the label.
        return this.displayName;
    }

    @Override
    @NotNull
    public final String getPermissionNode() {
        return this.permissionNode;
    }

    @NotNull
    public final Plugin getPlugin() {
        return this.plugin;
    }

    @Override
    @Nullable
    public final BaseCommand getSubCommand(@NotNull String name) {
        return this.subCommands.get(TextUtil.toLower(name));
    }

    @Override
    @NotNull
    public final Collection<BaseCommand> getSubCommands() {
        return this.subCommands.values();
    }

    /**
     * Compares against the stored alias list, whose entries the constructor has already
     * normalized.
     */
    public final boolean isAlias(String alias) {
        return this.aliases.contains(TextUtil.toLower(alias));
    }

    @Override
    public final boolean isHidden() {
        return false;
    }

    @Override
    public final boolean isInheritPermission() {
        return false;
    }

    /**
     * With no arguments, a player is sent to "<name> menu" when a menu command exists, or
     * otherwise gets the help child run directly; the console dispatches "<name> help" as a new
     * command. All three cases return false.
     */
    public final boolean onCommand(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            if (commandSender instanceof Player) {
                if (this.menuCommand != null) {
                    ((Player)commandSender).performCommand(this.commandName + " menu");
                } else {
                    this.runSubCommand(commandSender, "help", args);
                }
            } else {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), this.commandName + " help");
            }

            return false;
        } else if (!this.subCommands.containsKey(TextUtil.toLower(args[0]))) {
            CorePlugin.getInstance().getPlayerCacheManager().getPlayerData(commandSender).sendMessage("help.sub.unknown", new String[]{"{command}", "{cmd}"}, new String[]{TextUtil.toLower(args[0]), this.getName() + " help"});
            return false;
        } else {
            String cmd = TextUtil.toLower(args[0]);
            BaseCommand subCommand = this.subCommands.get(cmd);
            // removeArg0 is true so the child sees only its own arguments: /lands claim Bob gives
            // claim the array ["Bob"].
            return executeSubCommand(commandSender, args, subCommand, true);
        }
    }

    @Nullable
    public final List<String> onTabComplete(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String s, @NotNull String[] strings) {
        return this.completeArgs(commandSender, strings);
    }

    public abstract CommandExecutor2 createAlias(String name);

    @Override
    @NotNull
    public final String getUsagePath(@Nullable CommandSender commandSender) {
        return this.getCommandLabel(commandSender);
    }

    public abstract void initSubCommands();

    @NotNull
    public final List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args, @Nullable Location location) throws IllegalArgumentException {
        return this.completeForAlias(sender, alias, args);
    }

    private static void checkPaperSupport() {
        if (CorePlugin.getPlatform() instanceof PaperPlatform) {
            throw new UnsupportedOperationException("Not supported on paper.");
        }
    }

    @NotNull
    public final List<String> completeForAlias(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) throws IllegalArgumentException {
        return this.completeArgs(sender, args);
    }

    /**
     * Builds a BedrockGui for this root and the given child; the new object is not kept here.
     */
    public final void addSubCommand(BaseCommand subCommand) throws IllegalArgumentException {
        new BedrockGui(this, subCommand);
    }

    /**
     * Only children whose key is also a command in the plugin description get a BedrockGui; an
     * IllegalArgumentException for one child is printed and the loop continues with the next.
     */
    public final void registerSubCommandsWithPlugin() {
        for (Map.Entry<String, BaseCommand> entry : this.subCommands.entrySet()) {
            if (this.plugin.getCommand(entry.getKey()) != null) {
                try {
                    new BedrockGui(this, entry.getValue(), entry.getKey());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Must run on the server main thread and before the tree is marked initialized. A child whose
     * normalized name matches an existing key replaces that entry, and each child gets this root
     * as its parent.
     */
    public final void addSubCommands(BaseCommand... subCommands) {
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("Must be main thread.");
        } else if (this.initialized) {
            throw new IllegalStateException("Command already initialized");
        } else {
            int i = 0;

            for(int subCommandsLength = subCommands.length; i < subCommandsLength; ++i) {
                BaseCommand subCommand = subCommands[i];
                this.subCommands.put(TextUtil.toLower(subCommand.getName()), subCommand);
                subCommand.setParent(this);
            }

        }
    }

    /**
     * Depth-first: each child is initialized before its own children are visited.
     */
    private void initializeNodes(CommandNode executeable) {
        for (BaseCommand subCommand : executeable.getSubCommands()) {
            subCommand.initialize();
            this.initializeNodes(subCommand);
        }

    }

    @Override
    public final void addHelpCommand() {
        // The help command receives the current child collection; because this runs before the
        // initialized flag is set, help itself is added as a child.
        this.addSubCommands(new BaseCommand[]{new HelpCommand(this, this.getSubCommands())});
    }

    /**
     * An entry is kept only when getMenu(null).menuCmd is true; a repeated name replaces the
     * earlier entry.
     */
    protected final void addMenuEntries(MenuCommand... menuEntryPoint) {
        for (MenuCommand entryPoint : menuEntryPoint) {
            if (entryPoint.getMenu(null).menuCmd) {
                this.menuEntries.put(entryPoint.name, entryPoint);
            }
        }

    }

    /**
     * Removes the entry under the name as given, and also from the menu command when one exists.
     */
    public final void removeMenuEntry(String name) {
        this.menuEntries.remove(name);
        me.selsarel.landsdiscordbot.core.command.builtin.MenuCommand menu = this.getMenuCommand();
        if (menu != null) {
            menu.removeMenu(name);
        }

    }

    /**
     * Returns cached results only for a player whose stored completion accepts these arguments;
     * consoles and misses get null.
     */
    @Nullable
    public static List<String> getCachedCompletions(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            return null;
        } else {
            CachedPlayer playerData = CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf((Player)sender);
            TabCompletion cachedTabCompletion = playerData.getTabCompletion();
            return cachedTabCompletion != null && cachedTabCompletion.matches(args) ? cachedTabCompletion.getResults() : null;
        }
    }

    /**
     * Keeps one completion per player, replacing the previous one; senders that are not players
     * are ignored.
     */
    public static void cacheCompletions(CommandSender sender, String[] args, @Nullable List<String> result) {
        if (!(sender instanceof Player)) {
        } else {
            CachedPlayer playerData = CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf((Player)sender);
            playerData.setTabCompletion(new TabCompletion(args, result));
        }
    }
    @NotNull
    public final List<String> completeArgs(CommandSender sender, @NotNull String[] args) {
        // With more than one argument, the first picks a child that completes the rest; an unknown
        // child, a missing permission or a console sender on a player-only child gives an empty
        // list. A null result becomes an empty list, otherwise the child's list is sorted in
        // place.
        if (args.length > 1) {
            String s = TextUtil.toLower(args[0]);
            BaseCommand subCommand = this.subCommands.get(s);
            if (subCommand == null) {
                return Collections.emptyList();
            }

            String perm = subCommand.getPermissionNode();
            if (perm != null && !sender.hasPermission(perm)) {
                return Collections.emptyList();
            }

            Player senderPlayer;
            if (sender instanceof Player) {
                senderPlayer = (Player)sender;
            } else {
                if (!subCommand.supportsConsole()) {
                    return Collections.emptyList();
                }

                senderPlayer = null;
            }

            List<String> result = subCommand.getTabCompletions(null, senderPlayer, Arrays.copyOfRange(args, 1, args.length));
            if (result == null) {
                return Collections.emptyList();
            }
            Collections.sort(result);
            return result;
        }

        // One argument filters child keys by prefix and permission, so "cl" against claim,
        // claimlist and help gives [claim, claimlist]. With no arguments, every key is offered
        // without any permission check.
        List<String> match = null;
        if (args.length > 0) {
            String s = TextUtil.toLower(args[0]);
            for (String command : subCommands.keySet()) {
                String perm = subCommands.get(command).getPermissionNode();
                if (command.startsWith(s) && (perm == null || sender.hasPermission(perm))) {
                    if (match == null) {
                        match = new ArrayList<>();
                    }

                    match.add(command);
                }
            }
        } else {
            match = new ArrayList<>(subCommands.keySet());
        }

        if (match != null) {
            Collections.sort(match);
            return match;
        } else {
            return Collections.emptyList();
        }
    }
}
