/*
 * Builds menu items from an item config and registers them with a chest menu. The public create
 * overloads all lead into the ItemConfig variant. The id overloads look the config up in the
 * menu's config and pass null for each optional argument they do not take. A disabled config
 * yields null, and an enabled one yields a new item that is already registered with the menu.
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
 * Item placed in every slot its config defines.
 */
public class ConfiguredMenuItem extends AbstractMenuItem {

    /**
     * Protected, so the create methods are the way in; unlike a bare construction, they also
     * register the item and honour the enabled flag.
     */
    protected ConfiguredMenuItem(@NotNull ChestMenu menu, @Nullable Predicate<InventoryClickEvent> action, ItemConfig menuItemConfigBase, @Nullable ItemStack itemStack,
                                 @Nullable String[] placeholders, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList) {
        super(menu, action, menuItemConfigBase, itemStack, placeholders, values, placeholderList, valueList);
    }

    @Nullable
    public static ConfiguredMenuItem create(@NotNull ChestMenu menu, @NotNull String id) {
        // Same as the next overload, with no click action.
        return create(menu, id, null);
    }

    @Nullable
    public static ConfiguredMenuItem create(@NotNull ChestMenu menu, @NotNull String id, @Nullable Predicate<InventoryClickEvent> action) {
        // The item stack, placeholders and value suppliers are all passed as null, so the item is
        // built from its config alone.
        return create(menu, id, null, null, null, null, null, action);
    }

    /**
     * Looks the config up by id in the menu's config.
     */
    @Nullable
    public static ConfiguredMenuItem create(@NotNull ChestMenu menu, @NotNull String id, @Nullable ItemStack itemStack,
                                            @Nullable String[] placeholders, Callable<String[]> values,
                                            @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Predicate<InventoryClickEvent> action) {
        return create(menu, menu.getConfig().getItem(id), itemStack, placeholders, values, placeholderList, valueList, action);
    }

    /**
     * Returns null without building or placing anything when the config is disabled.
     */
    @Nullable
    public static ConfiguredMenuItem create(@NotNull ChestMenu menu, @NotNull ItemConfig menuItemConfigBase, @Nullable ItemStack itemStack,
                                            @Nullable String[] placeholders, Callable<String[]> values,
                                            @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Predicate<InventoryClickEvent> action) {
        if (menuItemConfigBase.isEnabled()) {
            ConfiguredMenuItem item = new ConfiguredMenuItem(menu, action, menuItemConfigBase, itemStack, placeholders, values, placeholderList, valueList);
            // Registration happens before the item is returned, so a caller never holds an enabled
            // item that the menu does not know.
            item.register(menu);
            return item;
        }

        // Every overload passes this null through, so callers of each create method must allow for
        // a missing item.
        return null;
    }
}
