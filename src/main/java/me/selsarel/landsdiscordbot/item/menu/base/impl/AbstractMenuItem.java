/*
 * Menu item placed in every slot of its config's slot range. Placement and removal walk that range
 * with a lambda that returns true for each slot, so allMatch never stops early; the predicate
 * overload places the item only on slots that pass the test.
 */
package me.selsarel.landsdiscordbot.item.menu.base.impl;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import me.selsarel.landsdiscordbot.forms.items.ItemConfig;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link MenuItemBase} that is placed in the slots defined by its config.
 */

public abstract class AbstractMenuItem extends MenuItemBase<ItemConfig> {

    protected AbstractMenuItem(@NotNull ChestMenu menu, @Nullable Predicate<InventoryClickEvent> action, ItemConfig menuItemConfigBase, @Nullable ItemStack itemStack,
                               @Nullable String[] placeholders, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList) {

        super(menu, menuItemConfigBase, itemStack, action, placeholders, values, placeholderList, valueList);
    }

    @Override
    protected void placeInMenu(@NotNull ChestMenu menu) {
        config.getSlotRange().allMatch(slot -> {
            menu.setItem(slot, this);
            return true;
        });
    }

    /**
     * Slots failing the predicate are left untouched, not cleared; for a range covering slots 0 to
     * 8 and an even-slot test, only 0, 2, 4, 6 and 8 receive this item.
     */
    protected void placeInMenu(@NotNull ChestMenu menu, Predicate<Integer> predicate) {
        config.getSlotRange().allMatch(slot -> {

            if (predicate.test(slot)) {
                menu.setItem(slot, this);
            }

            return true;
        });
    }

    /**
     * Clears every slot in the range, whether or not this item is the one occupying it.
     */
    protected final void removeFromMenu(@NotNull ChestMenu menu) {
        config.getSlotRange().allMatch(slot -> {
            menu.removeItem(slot);
            return true;
        });
    }
}
