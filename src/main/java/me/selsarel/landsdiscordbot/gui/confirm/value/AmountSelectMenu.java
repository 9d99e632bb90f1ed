/*
 * Chest menu with id "select_value" that wraps an AmountMenu over itself, passing on the
 * formatter, consumer, starting value and negative flag unchanged. Its extra items come only from
 * the amount menu, which rebuilds them through onRefresh each time addExtraItems runs.
 */
package me.selsarel.landsdiscordbot.gui.confirm.value;

import java.util.function.Consumer;
import java.util.function.Function;

import me.selsarel.landsdiscordbot.forms.items.ItemConfig;
import me.selsarel.landsdiscordbot.item.menu.base.impl.AbstractMenuItem;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import me.selsarel.landsdiscordbot.menus.types.BaseMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.jetbrains.annotations.NotNull;

public class AmountSelectMenu extends ChestMenu {

    private final AmountMenu<ChestMenu, BaseMenu, ItemConfig, AbstractMenuItem> amountMenu;

    public AmountSelectMenu(@NotNull CachedPlayer playerData, Function<Double, String> formatter, Consumer<Double> consumer, double value, boolean allowNegative) {
        super("select_value", playerData);

        // The amount menu must exist before init, because init calls addExtraItems, which adds its
        // items.
        this.amountMenu = new AmountMenu<>(this, formatter, consumer, value, allowNegative);
        init();
    }

    @Override
    protected void addExtraItems() {
        // No other items are added here, so the buttons come from the "select_value" configuration
        // as read by onRefresh.
        this.amountMenu.onRefresh();
    }

}
