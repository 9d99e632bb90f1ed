/*
 * Bedrock simple form that asks the player to confirm an action. The constructor builds a
 * ConfirmHandler that holds the action and the two back targets. addExtraItems passes that handler
 * to ConfirmMenu.setupButtons, which adds the form's buttons.
 */
package me.selsarel.landsdiscordbot.framework.gui.form.bedrock.forms;

import me.selsarel.landsdiscordbot.gui.confirm.ConfirmHandler;
import me.selsarel.landsdiscordbot.gui.confirm.ConfirmMenu;
import me.selsarel.landsdiscordbot.bedrock.forms.SimpleFormMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.jetbrains.annotations.NotNull;

public class DelayedAction extends SimpleFormMenu {
    private final ConfirmHandler confirmMenu;

    public DelayedAction(@NotNull CachedPlayer playerData, int backConfirm, int backCancel, @NotNull Runnable action) {
        super("action-confirm", playerData, playerData, false);
        // Assigned before init() runs, so confirmMenu is already set if building reaches
        // addExtraItems().
        this.confirmMenu = new ConfirmHandler(playerData, backConfirm, backCancel, action);
        init();
    }

    @Override
    protected void addExtraItems() {
        ConfirmMenu.setupButtons(this, playerData, confirmMenu);
    }
}
