/*
 * Slot item that shows a given stack as it is, with a default config and no placeholders; the base
 * constructor recognizes this type and skips config.build.
 */
package me.selsarel.landsdiscordbot.item.menu.base.impl;

import java.util.function.Predicate;

import me.selsarel.landsdiscordbot.forms.items.DefaultItemConfig;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VanillaItem extends SlotItem {
    protected VanillaItem(@NotNull ChestMenu menu, @Nullable Predicate<InventoryClickEvent> action, @Nullable ItemStack itemStack, int slot) {
        super(menu, action, new DefaultItemConfig(), itemStack, null, null, null, null, slot);
    }

    @NotNull
    public static VanillaItem create(@NotNull ChestMenu menu, int slot, @NotNull ItemStack itemStack, @Nullable Predicate<InventoryClickEvent> action) {
        // There is no enabled check, so create never returns null.
        VanillaItem item = new VanillaItem(menu, action, itemStack, slot);
        item.register(menu);

        return item;
    }

    @Override
    public boolean isAllowed(@Nullable Menu<?, ?, ?, ?> menu) {
        // Returning false keeps the given stack from ever being rebuilt.
        return false;
    }

    /**
     * Left empty so the shown stack stays fixed.
     */
    @Override
    public void updateItem(@Nullable Menu<?, ?, ?, ?> menu, ItemStack itemStack) {
    }
}
