/*
 * Opens the "groups" menu entry, the player_groups GUI, for a player using the cached data of that
 * player. The menu is built at once from the data already loaded, so the returned future is
 * already complete.
 */
package me.selsarel.landsdiscordbot.commands.ingame;

import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.item.ui.command.MenuCommand;
import me.selsarel.landsdiscordbot.item.ui.command.types.GroupsMenu;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Entry point "groups" of the menu subcommand: the player's trust groups (GUI menu player_groups).
 */
public class GroupsMenuCommand extends MenuCommand {

    public GroupsMenuCommand() {
        super("groups", "player_groups");
    }

    @Override
    public @NotNull CompletableFuture<GroupsMenu> openMenu(@NotNull Player player, @NotNull String[] args, boolean frozen) {
        // Yields null if the plug-in has not yet handed its store to the hub.
        CachedPlayer playerData = CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(player);
        return CompletableFuture.completedFuture(new GroupsMenu(playerData, playerData, null));
    }
}
