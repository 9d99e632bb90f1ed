package me.selsarel.landsdiscordbot.commands.ingame;

import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.commands.adapter.CommandExecutor2;
import me.selsarel.landsdiscordbot.core.command.builtin.MenuCommand;
import me.selsarel.landsdiscordbot.menu.base.Menu;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The "menu" subcommand of /landsdiscordbot: "menu &lt;name&gt;" opens a menu entry point, "menu"
 * alone the first one, the player's trust groups.
 */
public class MenusCommand extends MenuCommand {
    private final GroupsMenuCommand groups;

    /**
     * The groups entry point is passed in, so the default menu and "menu groups" go through the
     * same object.
     */
    public MenusCommand(CommandExecutor2 commandHandler, GroupsMenuCommand groups) {
        super(commandHandler);
        this.groups = groups;
    }

    @Override
    protected CompletableFuture<? extends Menu<?, ?, ?, ?>> getDefaultMenu(Player player) {
        // Opens the groups entry point with an empty argument list and frozen set, the same as its
        // own command path but without arguments.
        return groups.openMenu(player, new String[0], true);
    }

    /**
     * Every menu opened by name has an entry point, so other names are unknown.
     */
    @Override
    protected CompletableFuture<? extends Menu<?, ?, ?, ?>> getMenuForArgs(CommandSender sender, Player player, String[] args) {
        // A future completed with null means there is no menu for these arguments.
        return CompletableFuture.completedFuture(null);
    }
}
