/*
 * Builds and dispatches a tree of chat commands in which each node holds an ordered argument list
 * and a map of child nodes keyed by lowercased name. Nodes are wired with addArguments,
 * addSubCommands and setInheritPermission, then initialize must run on a parent before its
 * children, since it freezes the node, finds the CommandExecutor2 by walking up parents and
 * derives the permission from the parent's. execute and getTabCompletions walk the same tree from
 * the first token down. A node whose only argument is not COMMAND treats the first token as an
 * inserted value: the token is stored per sender in the player cache and read back later by
 * descendants through getInsertedArgument. Help paths, permission nodes, usage strings and labels
 * are all built by joining the parent's value with this node's name.
 */
package me.selsarel.landsdiscordbot.core.command.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.commands.adapter.CommandExecutor2;
import me.selsarel.landsdiscordbot.commands.adapter.CommandNode;
import me.selsarel.landsdiscordbot.command.argument.Argument;
import me.selsarel.landsdiscordbot.command.argument.ArgumentType;
import me.selsarel.landsdiscordbot.core.command.builtin.HelpCommand;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.chat.component.MessageComponent;
import me.selsarel.landsdiscordbot.cache.player.AbstractSender;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.protection.visibility.VisibilityChecker;
import me.selsarel.landsdiscordbot.core.service.error.task.TaskFailedException;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command node with its own arguments and sub commands.
 */
public abstract class BaseCommand implements CommandNode {

    /**
     * Order matters: index 0 is either the COMMAND placeholder, an inserted value argument, or the
     * first positional argument, and confirmAction expects the last entry to be CONFIRM.
     */
    protected final List<Argument> arguments = new ArrayList<>();
    /**
     * Keys are the children's lowercased names, so a child added under a name that already exists
     * replaces the earlier one.
     */
    private final Map<String, BaseCommand> subCommands = new HashMap<>();
    private final boolean supportsConsole;
    @NotNull
    private final String name;
    /**
     * Becomes true only at the very end of initialize; addSubCommands, setParent and
     * setInheritPermission all refuse to run once it is set.
     */
    protected boolean initialized = false;
    /**
     * Stays null until initialize derives it from the parent, unless a permission was passed to
     * the constructor.
     */
    @Nullable
    private String permission;
    /**
     * Holds this node until setParent runs; getPathPrefix and getHelpPath call through the parent,
     * so they recurse into themselves until a real parent is set.
     */
    @NotNull
    private CommandNode parent;
    private boolean visible = true;
    /**
     * Only stored and returned here; nothing in this class reads it when dispatching.
     */
    private boolean executeRoot = false;

    /**
     * When true, initialize copies the parent's permission node unchanged instead of appending
     * this node's name to it.
     */
    private boolean inheritPermission = false;

    /**
     * Filled in by initialize; getExecutor throws before that.
     */
    private CommandExecutor2 executor;

    public BaseCommand(@NotNull final String name, final boolean console) {
        this(name, null, console);
    }

    /**
     * Creates a new sub command.
     *
     * @param name       of sub command
     * @param permission of sub command or null
     * @param console    if console can execute the sub command
     */
    public BaseCommand(@NotNull final String name, @Nullable String permission, final boolean console) {
        // Names and permissions are lowercased so that getSubCommand, which lowercases its input,
        // matches no matter how the user typed the command.
        this.name = TextUtil.toLower(name);
        this.permission = permission == null ? null : TextUtil.toLower(permission);
        this.supportsConsole = console;
        this.parent = this; // own parent until a parent is set
    }

    /**
     * Does a case-insensitive prefix match and returns null, not an empty list, for null input or
     * no match. Scanning stops at the first null entry. For example, input "Ad" with ["admin",
     * "Add", null, "adz"] matches "admin" and "Add", never reaches "adz", and sorts to ["Add",
     * "admin"].
     */
    public static @Nullable
    List<String> completeFrom(@Nullable String input, @NotNull final List<String> possible) {
        if (input == null) {
            return null;
        }

        input = TextUtil.toLower(input);
        final List<String> output = new ArrayList<>();

        boolean found = false;

        for (final String text : possible) {
            if (text == null) {
                break;
            }

            if (TextUtil.toLower(text).startsWith(input)) {
                output.add(text);
                found = true;
            }
        }

        if (!found) {
            return null;
        }

        // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
        output.sort(String::compareTo); // sort a-z instead of random
        return output;
    }

    /**
     * Same matching as completeFrom, except the array is scanned to its end without the null stop.
     */
    public static List<String> completeFromArray(@Nullable String input, @NotNull final String... possible) {
        if (input == null) {
            return null;
        }

        input = TextUtil.toLower(input);
        final List<String> output = new ArrayList<>();

        boolean found = false;

        for (final String text : possible) {
            if (TextUtil.toLower(text).startsWith(input)) {
                output.add(text);
                found = true;
            }
        }

        if (!found) {
            return null;
        }

        output.sort(String::compareTo); // sort a-z instead of random
        return output;
    }

    /**
     * Uses a case-sensitive exact comparison and returns false when the index lies past the end of
     * args.
     */
    public static boolean isArgument(@NotNull final String[] args, final int arg, @NotNull final String isArgument) {
        return args.length > arg && args[arg].equals(isArgument);
    }

    /**
     * Both bounds are inclusive, and until is clipped to the last index. For example, args
     * ["a","b","c"] with from 1 and until 10 checks "b" and "c". When from equals args.length, the
     * clipped range is empty and the result is false.
     */
    public static boolean containsArgument(@NotNull final String[] args, int from, int until, @NotNull String isArgument) {
        if (args.length >= from) {
            until = Math.min(until, args.length - 1);

            for (int i = from; i <= until; i++) {
                if (args[i].equals(isArgument)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Send a message to a CommandSender
     *
     * @param receiver to send to
     * @param message  to send
     */
    protected static void sendMessage(final CommandSender receiver, final String message) {
        // Always uses the default language instance, not the sender's own language.
        Language.getDefaultInstance().sendPrefixed(receiver, message);
    }

    /**
     * Check if CommandSender is a player
     *
     * @param sender CommandSender to check
     * @return if CommandSender is a player. Prints an error message if not.
     */
    public static boolean requirePlayer(@NotNull final CommandSender sender) {
        if (!(sender instanceof Player)) {
            sendMessage(sender, ChatColor.RED + "This command can't be executed from console.");
            return false;
        }

        return true;
    }

    /**
     * Only player senders get a filtered view; console, other senders and null receive the cache's
     * full collection of player data.
     */
    public static Collection<? extends AbstractSender> getVisiblePlayers(@Nullable final CommandSender sender) {
        if (sender instanceof Player p) {
            return CorePlugin.getInstance().getPlayerCacheManager().getAllPlayerData().stream()
                    .filter(player -> VisibilityChecker.canSee(p, player.getPlayer()))
                    .collect(Collectors.toList());
        } else {
            return CorePlugin.getInstance().getPlayerCacheManager().getAllPlayerData();
        }
    }

    /**
     * Returns null only for a null sender. Otherwise it returns the names of the players the
     * sender can see that start with the input ignoring case, which may be an empty list.
     */
    public static List<String> completePlayerNames(@NotNull final String input, @Nullable final CommandSender sender) {
        if (sender == null) {
            return null;
        }

        final String filter = TextUtil.toLower(input);

        return getVisiblePlayers(sender)
                .stream()
                .map(AbstractSender::getName)
                .filter(name -> TextUtil.toLower(name).startsWith(filter))
                .collect(Collectors.toList());
    }

    /**
     * Hidden commands are dropped even when the sender is null. A null sender sees every visible
     * command, and other senders need the command's permission when it has one.
     */
    public static Stream<BaseCommand> filterCommands(@Nullable CommandSender commandSender, @NotNull Collection<BaseCommand> commands) {
        return commands.stream().filter(cmd -> {
            if (!cmd.visible) {
                return false;
            }

            if (commandSender == null) {
                return true;
            }
            String subPerm = cmd.getPermissionNode();
            return subPerm == null || commandSender.hasPermission(subPerm);
        });
    }

    /**
     * The checks only compare against entries already present: once a COMMAND argument is first,
     * nothing more may be added, and a non-empty list accepts no new COMMAND argument. The first
     * call on an empty list is not checked at all.
     */
    public final BaseCommand addArguments(@NotNull final Argument... args) {
        if (!this.arguments.isEmpty()) {
            if (this.arguments.get(0).getType() == ArgumentType.COMMAND) {
                throw new IllegalStateException("Can't add argument to subcommand, which has SUB_COMMAND as an argument.");
            } else {
                for (Argument arg : args) {
                    if (arg.getType() == ArgumentType.COMMAND) {
                        throw new IllegalArgumentException("Can't add SUB_COMMAND argument to sub command which already has other arguments.");
                    }
                }
            }
        }

        this.arguments.addAll(Arrays.asList(args));
        return this;
    }

    public final BaseCommand addSubCommands(@NotNull final BaseCommand... subCommand) {
        // Throws unless called on the Bukkit primary thread; initialize reaches here through
        // addHelpCommand, so it is bound by the same rule.
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("Must be main thread.");
        }

        checkNotInitialized();

        for (BaseCommand command : subCommand) {
            // setParent on the child throws if that child is already initialized, so children must
            // be added before they are initialized.
            subCommands.put(command.name, command);
            command.setParent(this);
        }

        return this;
    }

    /**
     * Get the usage of the arguments of the command
     *
     * @param shorten if they should be shortened in case of many arguments
     * @return arguments
     */
    @NotNull
    public final String getUsage(@Nullable CommandSender commandSender, boolean shorten) {
        // With shorten set, " ..." is appended once the text reaches 20 characters and more
        // arguments remain. For example, "<player-name>" (13 characters) gets a space,
        // "<land-name>" brings the length to 25, and "[page]" is cut off, giving "<player-name>
        // <land-name> ...".
        StringBuilder builder = new StringBuilder();
        Iterator<Argument> it = this.arguments.iterator();

        while (it.hasNext()) {
            builder.append(it.next().getUsage(commandSender));

            // The final argument never gets a trailing space or ellipsis.
            if (!it.hasNext()) {
                continue;
            }

            if (shorten && builder.length() >= 20) {
                builder.append(" ...");
                break;
            }

            builder.append(" ");
        }

        return builder.toString();
    }

    /**
     * Orders nodes by lowercased name only; the class does not declare Comparable.
     */
    public final int compareTo(@NotNull final BaseCommand subCommand) {
        return this.name.compareTo(subCommand.name);
    }


    @Override
    @Nullable
    public final Argument getArgument(int arg) {
        // Returns null for negative indexes and for indexes past the end.
        return arg >= 0 && this.arguments.size() > arg ? this.arguments.get(arg) : null;
    }

    @NotNull
    public final List<Argument> getArguments() {
        // Returns the internal list itself, so changes made through it skip the checks in
        // addArguments.
        return this.arguments;
    }

    @NotNull
    public final CommandExecutor2 getExecutor() {
        // Throws NullPointerException until initialize has set the executor.
        return Objects.requireNonNull(this.executor, "sub command not yet initialized?");
    }

    /**
     * @return help message excluding prefix
     */
    @NotNull
    public final me.selsarel.landsdiscordbot.language.BaseCommand getHelpMessage(@Nullable final CommandSender sender) {
        // Looks the message up in the sender's language and throws if no message exists at
        // getHelpPath.
        return Objects.requireNonNull(Language.forSender(sender).getMessage(getHelpPath()), "help message is null for sub command: " + getHelpPath());
    }

    @Override
    @NotNull
    public String getHelpPath() {
        // Drops the last dot-segment of the parent's help path, appends this name, and adds
        // ".main" when this node has children. For example, a parent path "lands.main" and the
        // name "claim" give "lands.claim", or "lands.claim.main" if claim has sub commands. A
        // parent path without a dot gives just the name.
        String pHelp = this.parent.getHelpPath();
        return pHelp.substring(0, pHelp.lastIndexOf(".") + 1) + this.name + (subCommands.isEmpty() ? "" : ".main");
    }

    /**
     * Gets the index of the first optional argument.
     *
     * @return first optional argument index
     */
    public final int getRequiredArgumentCount() {
        // Counts only the required arguments before the first optional one, so [required,
        // optional, required] gives 1.
        if (this.arguments.isEmpty()) {
            return 0;
        }

        int i;
        for (i = 0; i < this.arguments.size(); i++) {
            Argument argument = this.getArgument(i);

            if (!Objects.requireNonNull(argument).isRequired()) {
                break;
            }
        }

        // The expression simplifies to i, the index of the first optional argument, or the list
        // size if every argument is required.
        return this.arguments.size() - (this.arguments.size() - i);
    }

    /**
     * Prefix with a dot at the end.
     *
     * @return path prefix of this subcommand
     */
    @Override
    @NotNull
    public String getPathPrefix() {
        // For example, a parent prefix "lands." and the name "claim" give "lands.claim.", which
        // confirm and sendPlayerMessage use as a message-key prefix.
        return parent.getPathPrefix() + getName() + ".";
    }

    @Override
    @NotNull
    public final String getName() {
        return this.name;
    }

    @Override
    @NotNull
    public final CommandNode getParent() {
        return parent;
    }

    /**
     * Parent wiring must happen before initialize. A parent that inherits permission forces this
     * node to inherit as well, and that throws if this node was built with its own permission.
     */
    public final void setParent(@NotNull final CommandNode parent) {
        if (this.initialized) {
            throw new IllegalStateException("Subcommand already initialized");
        } else if (parent.equals(this)) {
            throw new IllegalArgumentException("Can't set parent to self");
        }

        this.parent = parent;

        if (parent.isInheritPermission()) {
            this.setInheritPermission(true);
        }
    }

    @Override
    @NotNull
    public final String getFullCommand(@Nullable CommandSender commandSender) {
        // On an insertion node, the inserted argument's usage text is appended, so the result
        // reads like "... land <name>" rather than showing a stored value.
        return parent.getFullCommand(commandSender) + " " + this.name + (isInsertion() ? " " + Objects.requireNonNull(this.arguments.get(0), "is insertion, but argument missing").getUsage(commandSender) : "");
    }

    @Override
    public final String getParentName() {
        // Passes a null sender, so any text that depends on the sender is produced without one.
        return this.parent.getFullCommand(null);
    }

    @Override
    @NotNull
    public final String getCommandLabel(@Nullable CommandSender commandSender) {
        return this.parent.getCommandLabel(commandSender) + " " + this.name;
    }

    @Override
    @Nullable
    public final String getPermissionNode() {
        return permission;
    }

    @Override
    @Nullable
    public final BaseCommand getSubCommand(@NotNull final String name) {
        // Lowercases the lookup key to match the lowercased keys stored by addSubCommands.
        return subCommands.get(TextUtil.toLower(name));
    }

    @Override
    @NotNull
    public final Collection<BaseCommand> getSubCommands() {
        // Returns the map's live values view, so it reflects children added later, including the
        // help command.
        return subCommands.values();
    }

    /**
     * Returns null when nothing should be offered: no tokens, a player without this node's
     * permission, or a token with no matching argument. An inserted value is completed only while
     * it is the sole token and is then stripped. Leaf nodes, and nodes entered directly under a
     * BaseCommand parent, complete their own arguments. Other nodes forward the remaining tokens
     * to the matching child with this node as previous, or list visible, permitted child names for
     * a single unknown token.
     */
    @Nullable
    public final List<String> getTabCompletions(@Nullable final BaseCommand previous, @Nullable final Player player, @NotNull String[] args) {
        if (args.length == 0) {
            return null;
        }

        String perm = getPermissionNode();

        if (perm != null && player != null && !player.hasPermission(perm)) {
            return null;
        } else if (hasInsertedArgument(args)) {
            if (args.length == 1) {
                return Objects.requireNonNull(this.arguments.get(0), "inserted argument is null").complete(this, player, args, 0, args[0]);
            } else {
                args = Arrays.copyOfRange(args, 1, args.length);
            }
        }

        final String current = args[0];

        if ((previous == null && parent instanceof BaseCommand) || this.subCommands.isEmpty()) { // sub command without sub commands itself
            // With zero or one argument, completion is offered only for the first token; any later
            // token gets null.
            if (this.arguments.size() < 2) { // check if at most one argument
                if (args.length == 1) {
                    final Argument argument = this.getArgument(0);
                    return argument == null ? null : argument.complete(this, player, args, 0, args[0]);
                } else {
                    return null;
                }
            } else {
                // The argument that matches the last typed token is completed, so ["a", ""]
                // completes argument 1; tokens past the defined arguments give null.
                int index = args.length - 1;

                final Argument argument = this.getArgument(index);
                return argument == null ? null : argument.complete(this, player, args, index, args[index]);
            }
        } else {
            final BaseCommand subCommand = this.getSubCommand(current);

            if (subCommand != null) {
                // The recursive call may receive an empty array, for example when only the child's
                // name was typed, and the child then returns null.
                return subCommand.getTabCompletions(this, player, Arrays.copyOfRange(args, 1, args.length));
            } else if (args.length == 1) {
                return completeFrom(current, filterCommands(player, this.subCommands.values()).map(BaseCommand::getName).collect(Collectors.toList()));
            } else {
                return null;
            }
        }
    }

    /**
     * The inserted value is stored and stripped first, so run and the sub-command lookup see only
     * the tokens after it.
     */
    public final boolean execute(@NotNull final CommandSender commandSender, @NotNull String[] args) {
        args = consumeInsertedArgument(commandSender, args);

        if (args.length == 0 || this.subCommands.isEmpty()) {
            // A false return from run means help should be shown, and the help child exists only
            // on nodes that have sub commands, since initialize adds it.
            if (!run(commandSender, args)) {
                final BaseCommand help = getSubCommand("help");

                if (help != null) {
                    return help.run(commandSender, args);
                }

                return false;
            } else {
                return true;
            }
        } else {
            final BaseCommand subCommand = this.getSubCommand(args[0]);
            if (subCommand == null) {
                // An unknown first token runs help with no arguments. The help child is expected
                // to exist because initialize adds one to every node that has children.
                Objects.requireNonNull(getSubCommand("help"), "help cmd can't be null").run(commandSender, new String[0]);
                return false;
            }

            // The matched sub command receives the full args, including its own name at index 0;
            // CommandExecutor2.executeSubCommand decides how to strip it.
            return CommandExecutor2.executeSubCommand(commandSender, args, subCommand, true);
        }

    }

    /**
     * Checks that the parent is initialized first because the permission derived below reads the
     * parent's already-derived permission node.
     */
    public final void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("Subcommand already initialized");
        } else if (parent instanceof BaseCommand && !((BaseCommand) parent).initialized) {
            throw new IllegalStateException("parent is not initialized");
        }

        // get parent command executor
        CommandNode executeable = parent;

        // Walks up until a CommandExecutor2 is found. A node that is its own parent would loop
        // here, so setParent must have been called unless the node is itself reachable as an
        // executor.
        while (executeable != null) {
            if (executeable instanceof CommandExecutor2) {
                break;
            } else {
                executeable = executeable.getParent();
            }
        }

        if (executeable == null) {
            throw new IllegalStateException("Could not find command handler of command.");
        } else {
            this.executor = (CommandExecutor2) executeable;
        }

        if (this.permission == null) {
            // An explicit permission is kept. Otherwise, when inheriting, the parent's node is
            // copied as-is; if not, this name is appended to it, so "lands.admin" plus "reset"
            // gives "lands.admin.reset". A parent with no permission leaves this node with none.
            this.permission = this.inheritPermission ? parent.getPermissionNode() : parent.getPermissionNode() == null ? null : TextUtil.toLower(parent.getPermissionNode() + "." + this.name);
        }

        // The hook runs while initialized is still false, so it may still add arguments or
        // children. Any arguments it adds stop the COMMAND placeholder from being added below.
        this.onInitialize();

        if (!this.subCommands.isEmpty()) {
            if (this.arguments.isEmpty()) { // command with sub commands which has no arguments
                // A node with children and exactly one non-COMMAND argument gets no placeholder
                // and so becomes an insertion node.
                this.addArguments(new Argument(ArgumentType.COMMAND)); // sub command argument
            }

            if (getSubCommand("help") == null) { // maybe already created
                this.addHelpCommand();
            }
        }

        // Children can only be initialized after this point, because each child checks that its
        // parent is already initialized.
        this.initialized = true;
    }

    public final boolean hasSubCommands() {
        return !subCommands.isEmpty();
    }

    public final boolean isExecuteRoot() {
        return this.executeRoot;
    }

    public final BaseCommand setExecuteRoot(boolean executeRoot) {
        this.executeRoot = executeRoot;
        return this;
    }

    @Override
    public final boolean isInheritPermission() {
        return this.inheritPermission;
    }

    /**
     * Must be called before initialize, and turning inheritance on conflicts with a permission
     * passed to the constructor; turning it off is always allowed before initialize.
     */
    public final BaseCommand setInheritPermission(final boolean inherit) {
        checkNotInitialized();

        if (inherit && this.permission != null) {
            throw new IllegalStateException("Can't inherit permission, if subcommand has its own permission set.");
        }

        this.inheritPermission = inherit;
        return this;
    }

    public final boolean isInitialized() {
        return this.initialized;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    @Override
    public final boolean isHidden() {
        return !this.visible;
    }

    /**
     * Not blocked after initialize; a hidden node drops out of filterCommands, tab completion
     * lists and sendHelp.
     */
    public final BaseCommand setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * @param commandSender that executed the command
     * @return false if the help should be shown
     */
    public abstract boolean run(@NotNull final CommandSender commandSender, @NotNull final String[] args);

    /**
     * An index past the defined arguments is a programming error. A missing input falls back to
     * the argument's default, which may be null for optional arguments, and throws only when the
     * argument is required and has no default.
     */
    public final Object getArgumentValue(@NotNull final CommandSender sender, @NotNull final String[] args, int indexFrom) throws TaskFailedException {
        final Argument argument = this.getArgument(indexFrom);

        if (argument == null) {
            throw new IllegalStateException("Input out of range.");
        } else if (indexFrom >= args.length) {
            final Object def = argument.getDefaultValue();

            if (argument.isRequired() && def == null) {
                throw new IndexOutOfBoundsException("Index is out of bounds for argument: " + argument.getUsage(sender) + " Index: " + indexFrom);
            }

            return def;
        } else {
            return argument.parse(this, sender, args, args[indexFrom], indexFrom);
        }

    }

    /**
     * Searches the ancestors, starting at the parent, for a node with that name ignoring case. It
     * then parses the value that node stored for this sender with the node's first argument. For
     * example, for "/... land Spawn claim", land's execute stores "Spawn" and
     * claim.getInsertedArgument(sender, "land") parses "Spawn".
     */
    public final Object getInsertedArgument(@NotNull final CommandSender sender, @NotNull final String commandName) throws TaskFailedException {
        CommandNode commandNode = parent;

        while (commandNode != null) {
            if (commandNode.getName().equalsIgnoreCase(commandName)) {
                break;
            } else {
                commandNode = commandNode.getParent();
            }
        }

        if (commandNode instanceof BaseCommand sub && commandNode.getName().equalsIgnoreCase(commandName)) {
            Argument argument = commandNode.getArgument(0);

            if (argument == null) {
                throw new IllegalStateException("Parent doesn't have any arguments.");
            } else {
                String input = getPlayerData(sender).getSubCommandInput(sub);
                return argument.parse(this, sender, new String[]{input}, input, 0);
            }
        }

        throw new IllegalStateException("inserted argument not found: " + commandName);
    }

    @Override
    @NotNull
    public final String getUsagePath(@Nullable final CommandSender commandSender) {
        // Unlike getFullCommand, this inserts the value the sender last typed for this node rather
        // than the argument's usage text.
        return this.parent.getUsagePath(commandSender) + " " + this.name + (isInsertion() ? " " + getPlayerData(commandSender).getSubCommandInput(this) : "");
    }

    @Override
    public final void addHelpCommand() {
        if (subCommands.isEmpty()) {
            return;
        }

        this.addSubCommands(new HelpCommand(this, this.getSubCommands()));
    }

    /**
     * Fills {parent}, {subcmd}, {fullcmd} and {args} with the label, the name, the full command
     * and the unshortened usage. Chat-type messages are sent with the sender's translated help
     * prefix; other message types go through runConsole.
     */
    public final void sendHelp(@NotNull final CommandSender commandSender) {
        if (!this.isVisible()) {
            return;
        }

        final me.selsarel.landsdiscordbot.language.BaseCommand message = this.getHelpMessage(commandSender);
        final String[] keys = {"{parent}", "{subcmd}", "{fullcmd}", "{args}"};
        final String[] texts = {"/" + this.parent.getCommandLabel(commandSender), this.name, this.getFullCommand(commandSender), getUsage(commandSender, false)};

        if (message.getValueMode() == Language.MessageType.CHAT) {
            ((MessageComponent) message).sendWithPrefix(commandSender, ChatColor.RESET + CorePlugin.getInstance().getPlayerCacheManager().getPlayerData(commandSender).getMessageManager().translate("prefix.help"), keys, texts);
        } else {
            message.runConsole(commandSender, keys, texts);
        }
    }

    public final boolean supportsConsole() {
        return this.supportsConsole;
    }

    /**
     * Asks the sender to confirm the input with the general confirm message.
     *
     * @param commandSender that executed the command
     * @param args          of the command
     * @return true if confirmed
     */
    protected final boolean confirmInput(@NotNull final CommandSender commandSender, String[] args) {
        // Uses the shared "general.input.confirm" message with no extra placeholders.
        return confirmAction(commandSender, args, "general.input.confirm", null, null);
    }

    /**
     * Confirm for command.
     *
     * @param commandSender that executed the command
     * @param args          of the command
     * @param keys          extra placeholders
     * @param texts         values of the extra placeholders
     * @return true if confirmed
     */
    public final boolean confirm(@NotNull final CommandSender commandSender, String[] args, @Nullable final String[] keys, final String[] texts) {
        // The message key is this node's path prefix plus "confirm", for example
        // "lands.claim.confirm".
        return this.confirmAction(commandSender, args, getPathPrefix() + "confirm", keys, texts);
    }

    /**
     * Checks if the sender has the permission provided and tells them if not.
     *
     * @param commandSender that executed the command to check
     * @param permission    to check
     * @return false if commandSender doesn't have the permission
     */
    protected final boolean checkPermission(@NotNull final CommandSender commandSender, @Nullable final String permission) {
        // Returns true for a null permission. Otherwise the "general.no-permission" key is
        // translated through the sender's cached data, with {permission} filled in, before
        // returning false.
        if (permission != null && !commandSender.hasPermission(permission)) {
            CorePlugin.getInstance().getPlayerCacheManager().getPlayerData(commandSender).translate("general.no-permission", new String[]{"{permission}"}, new String[]{permission});
            return false;
        }

        return true;
    }

    /**
     * Run code after initialization.
     */
    protected void onInitialize() {
    }

    /**
     * The key is relative to this node's path prefix, so "done" becomes, for example,
     * "lands.claim.done".
     */
    protected final void sendPlayerMessage(final CachedPlayer playerData, final String key, @Nullable final String[] keys, final String[] texts) {
        playerData.translate(getPathPrefix() + key, keys, texts);
    }

    /**
     * The last defined argument must be CONFIRM. Returns true only when the token at that position
     * parses to true; a parse failure counts as not confirmed. Otherwise it sends the prompt and
     * returns false.
     */
    protected boolean confirmAction(@NotNull final CommandSender commandSender, String[] args, final String key, @Nullable final String[] keysExtra, final String[] textsExtra) {
        final int confirmArgument = this.arguments.size() - 1;

        final Argument argument = this.getArgument(confirmArgument);
        if (argument == null || argument.getType() != ArgumentType.CONFIRM) {
            throw new IllegalStateException("Command does not have confirm argument.");
        }

        final String[] command;
        final String userInput;

        if (confirmArgument < args.length) {
            Boolean confirmed = null;

            try {
                confirmed = (Boolean) argument.parse(this, commandSender, args, args[confirmArgument], confirmArgument);
            } catch (TaskFailedException ignored) {
            }

            if (confirmed != null && confirmed) {
                return true;
            } else {
                // all arguments, but last argument, when executing this command
                command = Arrays.copyOfRange(args, 0, args.length - 1);
            }

        } else {
            // all arguments when executing this command
            command = Arrays.copyOf(args, args.length);
        }

        // Build the command without the confirm argument
        userInput = TextUtil.joinWords(command).trim();
        // For example, if the usage path is P and the input is "Spawn", then {input} becomes "P
        // Spawn" and {fullcmd} becomes "P Spawn confirm".
        final String cmdStringWithoutConfirm = this.getUsagePath(commandSender) + (userInput.isEmpty() ? "" : " " + userInput);

        final String[] keys;
        final String[] texts;

        // When the caller's first extra key is {fullcmd}, the caller's own value is used for it
        // and only {input} is added here.
        if (keysExtra != null && Objects.equals(keysExtra[0], "{fullcmd}")) {
            keys = new String[]{"{input}"};
            texts = new String[]{cmdStringWithoutConfirm};
        } else {
            keys = new String[]{"{fullcmd}", "{input}"};
            texts = new String[]{cmdStringWithoutConfirm + " confirm", cmdStringWithoutConfirm};
        }

        final String[] newKeys, newTexts;

        // textsExtra must line up with keysExtra index for index, because both are appended after
        // the built placeholders in the same order.
        if (keysExtra != null) {
            newKeys = ArrayUtils.addAll(keys, keysExtra);
            newTexts = ArrayUtils.addAll(texts, textsExtra);
        } else {
            newKeys = keys;
            newTexts = texts;
        }

        // Throws if the sender's language has no message under the key.
        CorePlugin.getInstance().getPlayerHandler().sendMessage(commandSender, Objects.requireNonNull(Language.forSender(commandSender).getMessage(key), "message does not exist: " + key), newKeys, newTexts);
        return false;
    }

    private void checkNotInitialized() {
        if (this.initialized) {
            throw new IllegalStateException("Can't modify already initialized subcommand: " + this.getName());
        }
    }

    private CachedPlayer getPlayerData(@Nullable final CommandSender commandSender) {
        // Every non-player sender, including null, shares one cache entry under SERVER_UUID, so
        // console senders share stored inserted values.
        return CorePlugin.getInstance().getPlayerCacheManager().getOfflinePlayerData(commandSender instanceof Player player ? player.getUniqueId() : PlayerCacheManager.SERVER_UUID);
    }

    /**
     * The token is stored against this node, which is the same node a descendant names when it
     * calls getInsertedArgument.
     */
    private String[] consumeInsertedArgument(@Nullable final CommandSender commandSender, String[] args) {
        if (this.hasInsertedArgument(args)) {
            final Argument inserted = this.arguments.get(0);

            if (inserted.getType() != ArgumentType.COMMAND) {
                getPlayerData(commandSender).setSubCommandInput(this, args[0]);
                args = Arrays.copyOfRange(args, 1, args.length);
            }
        }

        return args;
    }

    private boolean hasInsertedArgument(@NotNull final String[] args) {
        return this.isInsertion() && args.length > 0;
    }

    private boolean isInsertion() {
        // True only for a node with children and exactly one argument that is not the COMMAND
        // placeholder, for example a "land <name>" node whose children follow the name.
        return !this.subCommands.isEmpty() && this.arguments.size() == 1 && this.arguments.get(0).getType() != ArgumentType.COMMAND;
    }


}
