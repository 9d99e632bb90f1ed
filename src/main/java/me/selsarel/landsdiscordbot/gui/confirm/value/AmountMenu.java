/*
 * Lets a player adjust a numeric amount with six configured step buttons, shows the current
 * amount, and passes it to a consumer on confirm. The value is kept in this object across
 * refreshes, and each step click adds its item's configured amount to it. Every label is built
 * through the formatter, and negative results are clamped to zero unless allowNegative is set.
 */
package me.selsarel.landsdiscordbot.gui.confirm.value;

import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;

import me.selsarel.landsdiscordbot.gui.compat.PlatformSupport;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.menu.base.MenuValue;

import org.bukkit.inventory.ItemStack;

public class AmountMenu<
        M extends Menu<M, S, V, T>,
        S extends AbstractMenu<V, T>,
        V extends GuiValue,
        T extends AbstractMenuItem<V>>
        extends MenuValue<M, S, V, T> {

    private double value;
    private final Consumer<Double> consumer;
    private final Function<Double, String> formatter;
    private final boolean allowNegative;

    public AmountMenu(M menu, Function<Double, String> formatter, Consumer<Double> consumer, double value, boolean allowNegative) {
        super(menu);
        this.consumer = consumer;
        this.formatter = formatter;
        this.value = value;
        this.allowNegative = allowNegative;
    }

    /**
     * Reads "modify" when the item has it and falls back to "value"; a missing entry yields 0.0,
     * so such a button leaves the amount unchanged.
     */
    protected double getAmount(V config) {
        return config.hasData("modify")
                ? config.getDouble("modify", 0.0)
                : config.getDouble("value", 0.0);
    }

    @Override
    public void onRefresh() {
        // Items plus-1 to plus-3 and minus-1 to minus-3 are looked up by id; because every step is
        // added, a minus button lowers the amount only if its configured number is negative,
        // though its label shows the absolute value.
        for (String type : new String[]{"plus", "minus"}) {
            for (int i = 1; i <= 3; i++) {
                V item = this.menu.getConfig().getItem(type + "-" + i);

                PlatformSupport.dispatchCreateItem(
                        this.menu, item.id, null,
                        new String[]{"{value}"},
                        () -> new String[]{this.formatter.apply(Math.abs(getAmount(item)))},
                        null, null,
                        () -> {
                            // Example with allowNegative false: value 5 and a step of -10 give -5,
                            // which is clamped to 0, and the click returns true; a second click
                            // gives 0 again and returns false.
                            double prev = this.value;
                            this.value += getAmount(item);

                            if (!this.allowNegative) {
                                this.value = Math.max(0, this.value);
                            }

                            return this.value != prev;
                        });
            }
        }

        PlatformSupport.dispatchCreateItem(this.menu, "current", (ItemStack) null, new String[]{"{value}"},
                () -> new String[]{this.formatter.apply(this.value)}, (String) null,
                (Callable) null, (Callable) null);


        PlatformSupport.dispatchCreateItem(this.menu, "confirm", null,
                new String[]{"{value}"},
                () -> new String[]{this.formatter.apply(this.value)},
                null, null,
                () -> {
                    // The consumer receives the amount currently shown, and then the whole menu is
                    // refreshed.
                    this.consumer.accept(this.value);
                    this.menu.refreshAll();
                    return false;
                });
    }

}
