package me.selsarel.landsdiscordbot.gui.confirm.value;

import java.util.function.Consumer;
import java.util.function.Function;

import me.selsarel.landsdiscordbot.forms.items.ItemConfig;
import me.selsarel.landsdiscordbot.core.gui.config.menu.impl.ChestMenuConfig;
import me.selsarel.landsdiscordbot.core.gui.item.base.impl.ChestMenuItem;
import me.selsarel.landsdiscordbot.core.gui.menu.chest.ChestMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.jetbrains.annotations.NotNull;

public class AmountSelectMenu extends ChestMenu {

    private final AmountMenu<ChestMenu, ChestMenuConfig, ItemConfig, ChestMenuItem> amountMenu;

    public AmountSelectMenu(@NotNull CachedPlayer playerData, Function<Double, String> formatter, Consumer<Double> consumer, double value, boolean allowNegative) {
        super("select_value", playerData);

        // The amount menu must exist before init, because init calls setupItems, which adds its
        // items.
        this.amountMenu = new AmountMenu<>(this, formatter, consumer, value, allowNegative);
        init();
    }

    @Override
    protected void setupItems() {
        this.amountMenu.addItems();
    }

}
