/*
 * Holds what a confirmation dialog does on each answer: onConfirm runs the stored action and then
 * leaves the menu, while onCancel only leaves it. A positive back count is passed to menu.goBack,
 * and zero or a negative count closes the menu for the player instead.
 */
package me.selsarel.landsdiscordbot.gui.confirm;

import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ConfirmHandler {

    protected final Runnable action;
    protected final int backConfirm, backCancel;

    public ConfirmHandler(@NotNull CachedPlayer playerData, int backConfirm, int backCancel, @NotNull Runnable runnable) {
        this.action = runnable;
        this.backConfirm = backConfirm;
        this.backCancel = backCancel;
    }

    public void onCancel(Player player, Menu<?, ?, ?, ?> menu) {
        if (this.backCancel > 0) {
            menu.goBack(this.backCancel);
        } else {
            menu.closeForPlayer();
        }
    }

    public void onConfirm(Player player, Menu<?, ?, ?, ?> menu) {
        // The action runs before any navigation, so it executes even when the menu is then closed.
        this.action.run();

        if (this.backConfirm > 0) {
            menu.goBack(this.backConfirm);
        } else {
            menu.closeForPlayer();
        }
    }

}
