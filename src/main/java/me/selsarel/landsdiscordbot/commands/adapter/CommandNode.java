/*
 * Describes one node of a command tree. Root executors and sub-commands expose their names,
 * labels, message and help paths, permission, parent link and children, so help, usage and
 * permission logic can walk the tree from any node without knowing its concrete type.
 */
package me.selsarel.landsdiscordbot.commands.adapter;

import java.util.Collection;

import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.command.argument.Argument;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandNode {

    @NotNull String getHelpPath();

    boolean isHidden();

    @NotNull String getPathPrefix();

    @NotNull String getName();

    String getUsagePath(@Nullable CommandSender sender);

    @NotNull String getCommandLabel(@Nullable CommandSender sender);

    @Nullable CommandNode getParent();

    @Nullable String getPermissionNode();

    boolean isInheritPermission();

    String getParentName();

    @NotNull String getFullCommand(@Nullable CommandSender sender);

    @Nullable BaseCommand getSubCommand(@NotNull String name);

    @NotNull Collection<BaseCommand> getSubCommands();

    @Nullable Argument getArgument(int index);

    void addHelpCommand();

}
