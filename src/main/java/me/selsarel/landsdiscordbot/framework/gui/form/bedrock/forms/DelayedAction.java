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
        // Assigned before build() runs, so confirmMenu is already set if building reaches
        // addButtons().
        this.confirmMenu = new ConfirmHandler(playerData, backConfirm, backCancel, action);
        build();
    }

    @Override
    protected void addButtons() {
        // The confirm handler carries the action and the two back targets passed to the
        // constructor.
        ConfirmMenu.open(this, backMenu, confirmMenu);
    }
}
