package me.selsarel.landsdiscordbot.ui.time;

import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.forms.items.ItemConfig;
import me.selsarel.landsdiscordbot.framework.gui.config.menu.chest.ChestMenuConfig;
import me.selsarel.landsdiscordbot.framework.gui.item.button.chest.ChestMenuItem;
import me.selsarel.landsdiscordbot.framework.gui.menu.chest.ChestMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chest menu that lets the player pick a duration; the chosen seconds go to the consumer on
 * confirm.
 */
public abstract class TimeSelectMenu extends ChestMenu {
    private final TimeSelectorComponent<ChestMenu, ChestMenuConfig, ItemConfig, ChestMenuItem> timeSelector;

    public TimeSelectMenu(@NotNull CachedPlayer playerData, @NotNull Consumer<Long> time, long initialTime) {
        super("select_time", playerData);

        // The selector must exist before open2(), because opening calls build(), which uses it.
        this.timeSelector = new TimeSelectorComponent<>(this, time, this::adjustTime, initialTime);
        open2();
    }

    /**
     * Receives the proposed seconds (already clamped at 0) and returns the value to store, or null
     * to keep the current time.
     */
    @Nullable
    protected abstract Long adjustTime(long newTime);

    @Override
    protected void build() {
        timeSelector.addButtons();
    }
}
