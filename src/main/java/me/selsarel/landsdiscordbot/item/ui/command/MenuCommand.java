/*
 * Base for commands that open a menu. Each command keeps a lower-cased name and a store id, and
 * looks up its menu in the sender's GUI store. Opening the menu and completing arguments are left
 * to subclasses.
 */
package me.selsarel.landsdiscordbot.item.ui.command;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.core.gui.menu.files.BedrockGui;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MenuCommand {
    public final String name;
    private final String storeId;

    public MenuCommand(@NotNull String name, @NotNull String storeId) {
        // The name is stored lower-cased, so "Groups" is kept as "groups".
        this.name = TextUtil.toLower(name);
        this.storeId = storeId;
    }

    public final AbstractMenu<?, ?> getMenu(@Nullable CommandSender player) {
        // Throws a NullPointerException naming the store id when the sender's store has no menu
        // under it.
        return Objects.requireNonNull(BedrockGui.forSender(player).getMenu(storeId), "menu doesn't exist: " + storeId);
    }

    @NotNull
    public abstract CompletableFuture<? extends Menu<?, ?, ?, ?>> openMenu(@NotNull Player player, @NotNull String[] args, boolean frozen);

    @Nullable
    public List<String> tabComplete(Player player, String[] args) {
        return null;
    }
}
