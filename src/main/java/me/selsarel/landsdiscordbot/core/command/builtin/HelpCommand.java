/*
 * Lists help entries for a command node's subcommands, page by page. The constructor keeps only
 * the visible subcommands and sorts them once. Each run then filters them down to what the sender
 * may use and hands them to displayPage, which calls displayItem per entry to render the
 * subcommand's help message with parent, name, full command and usage placeholders.
 */
package me.selsarel.landsdiscordbot.core.command.builtin;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.commands.adapter.CommandNode;
import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.command.base.PagedCommand;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class HelpCommand extends PagedCommand {
    private final List<BaseCommand> visibleSubCommands;
    private final boolean isSubCommand;

    public HelpCommand(CommandNode parent, Collection<BaseCommand> subCommands) {
        // The last argument depends on the parent: "help.sub" when the parent is itself a
        // BaseCommand, otherwise "help.root". The same check sets isSubCommand.
        super("help", true, 6, "help." + (parent instanceof BaseCommand ? "sub" : "root"));
        this.isSubCommand = parent instanceof BaseCommand;

        visibleSubCommands = subCommands.stream()
                .filter(BaseCommand::isVisible)
                .collect(Collectors.toList());

        // Sorted once here by BaseCommand's compareTo, so later runs reuse the same ordered list
        // without sorting again.
        visibleSubCommands.sort(BaseCommand::compareTo);
    }

    @Override
    public boolean run(@NotNull CommandSender commandSender, String[] args) {
        int page = parsePage(commandSender, args, 0);
        // parsePage signals unusable page input with -1, and the command stops there.
        if (page == -1) return false;

        List<BaseCommand> cmds = BaseCommand.filterCommands(commandSender, visibleSubCommands).collect(Collectors.toList());
        displayPage(commandSender, page, cmds, true, null, null, new Object[0]);
        return true;
    }

    @Override
    public void displayItem(@NotNull CommandSender commandSender, int page, @NotNull Object... args) {
        BaseCommand subCommand = (BaseCommand) args[0];
        // When the parent is a subcommand, {parent} becomes the literal "/..." rather than the
        // parent's label; at the root it is "/" plus the parent's label for this sender.
        subCommand.getHelpMessage(commandSender).runConsole(commandSender, new String[]{"{parent}", "{subcmd}", "{fullcmd}", "{args}"}, new String[]{isSubCommand ? "/..." : "/" + subCommand.getParent().getCommandLabel(commandSender), subCommand.getName(), subCommand.getFullCommand(commandSender), subCommand.getUsage(commandSender, true)});
    }
}
