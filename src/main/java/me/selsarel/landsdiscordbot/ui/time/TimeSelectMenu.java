/*
 * An abstract chest menu for picking a duration, built around a TimeSelectorComponent that redraws
 * its buttons on each refresh. The confirmed time goes to the consumer passed in, and subclasses
 * check each proposed time through adjustTime.
 */
package me.selsarel.landsdiscordbot.ui.time;

import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.forms.items.ItemConfig;
import me.selsarel.landsdiscordbot.item.menu.base.impl.AbstractMenuItem;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import me.selsarel.landsdiscordbot.menus.types.BaseMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TimeSelectMenu extends ChestMenu {
    private final TimeSelectorComponent<ChestMenu, BaseMenu, ItemConfig, AbstractMenuItem> timeSelector;

    public TimeSelectMenu(@NotNull CachedPlayer playerData, @NotNull Consumer<Long> time, long initialTime) {
        super("select_time", playerData);

        // The selector must exist before init(), because it calls addExtraItems(), which uses it.
        this.timeSelector = new TimeSelectorComponent<>(this, time, this::adjustTime, initialTime);
        init();
    }

    /**
     * Returning null rejects the proposed time and keeps the previous one; any other value becomes
     * the new time.
     */
    @Nullable
    protected abstract Long adjustTime(long newTime);

    @Override
    protected void addExtraItems() {
        // All time buttons are recreated from the selector whenever the extra items are added.
        timeSelector.onRefresh();
    }
}
