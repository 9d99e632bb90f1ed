/*
 * Chest menu with id "action-confirm" that shows a configured "info" item plus confirm and cancel
 * buttons, whose clicks go to a ConfirmHandler built from the constructor arguments. The static
 * setupButtons is generic over the menu type, so any Menu can add the same two buttons and reuse a
 * handler.
 */
package me.selsarel.landsdiscordbot.gui.confirm;

import me.selsarel.landsdiscordbot.gui.compat.PlatformSupport;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ConfiguredMenuItem;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ConfirmMenu extends ChestMenu {

    protected final ConfirmHandler handler;

    public ConfirmMenu(@NotNull CachedPlayer playerData, int backConfirm, int backCancel, @NotNull Runnable runnable) {
        super("action-confirm", playerData);
        this.handler = new ConfirmHandler(playerData, backConfirm, backCancel, runnable);
        // The handler must be set before init, because init leads to addExtraItems, which reads it.
        init();
    }

    public static <
            M extends Menu<M, S, V, T>,
            S extends AbstractMenu<V, T>,
            V extends GuiValue,
            T extends AbstractMenuItem<V>>
    void setupButtons(M m, CachedPlayer playerData, ConfirmHandler view) {
        // The player is read once, when the buttons are created, and both click callbacks capture
        // that value.
        Player player = playerData.getPlayer();

        // Both callbacks hand the click to the handler, which moves back or closes the menu, and
        // return false.
        PlatformSupport.dispatchCreateItem(m, "confirm", null, null, null, null, null, () -> {
            view.onConfirm(player, m);
            return false;
        });

        PlatformSupport.dispatchCreateItem(m, "cancel", null, null, null, null, null, () -> {
            view.onCancel(player, m);
            return false;
        });
    }

    @Override
    protected void addExtraItems() {
        ConfiguredMenuItem.create(this, "info");
        setupButtons(this, this.playerData, this.handler);
    }

}
