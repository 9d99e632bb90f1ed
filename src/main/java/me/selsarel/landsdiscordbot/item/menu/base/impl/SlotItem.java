/*
 * Item bound to one fixed slot. The create factories return null for a disabled config; otherwise
 * they construct the item and register it, which plays its sound and sets it into that slot
 * through placeInMenu. The id overload looks up the config by id in the menu's SimpleMenu config.
 */
package me.selsarel.landsdiscordbot.item.menu.base.impl;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import me.selsarel.landsdiscordbot.forms.items.ItemConfig;
import me.selsarel.landsdiscordbot.menus.types.SimpleMenu;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Item with a fixed slot in menu.
 */

public class SlotItem extends AbstractMenuItem {
    /**
     * The only slot this item occupies, whatever the config's slot range says.
     */
    protected final int slot;

    protected SlotItem(@NotNull ChestMenu menu, @Nullable Predicate<InventoryClickEvent> action, ItemConfig menuItemConfigBase,
                       @Nullable ItemStack itemStack, String[] placeholders, Callable<String[]> values, String placeholderList,
                       Callable<List<String>> valueList, int slot) {
        super(menu, action, menuItemConfigBase, itemStack, placeholders, values, placeholderList, valueList);
        this.slot = slot;
    }

    @Nullable
    public static SlotItem create(@NotNull ChestMenu menu, @NotNull ItemConfig menuItemConfigBase, int slot, @Nullable ItemStack itemStack,
                                  @Nullable String[] placeholders, Callable<String[]> values,
                                  @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Predicate<InventoryClickEvent> action) {

        // Disabled items are neither built nor placed, so callers must handle a null result.
        if (menuItemConfigBase.isEnabled()) {
            SlotItem item = new SlotItem(menu, action, menuItemConfigBase, itemStack, placeholders, values, placeholderList, valueList, slot);
            item.register(menu);
            return item;
        }

        return null;
    }

    @Nullable
    public static SlotItem create(@NotNull ChestMenu menu, @NotNull String id, int slot, @Nullable ItemStack itemStack,
                                  @Nullable String[] placeholders, Callable<String[]> values,
                                  @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Predicate<InventoryClickEvent> action) {

        // Throws ClassCastException when the menu's config is not a SimpleMenu.
        return SlotItem.create(menu, ((SimpleMenu) menu.getConfig()).getItem(id), slot, itemStack,
                placeholders, values, placeholderList, valueList, action);
    }

    @Override
    protected void placeInMenu(@NotNull ChestMenu menu) {
        // Replaces whatever item currently occupies the slot.
        menu.setItem(slot, this);
    }
}
