package me.selsarel.landsdiscordbot.core.service.menu.item;

import org.bukkit.inventory.ItemStack;

/**
 * The action of a menu item.
 */
public interface MenuItemAction {
    /**
     * The label of the item.
     *
     * @return Label
     */
    String getLabel();

    /**
     * Get the type of the action.
     *
     * @return type
     */
    Enum<?> getType();

    /**
     * Get the item that makes this menu item recognizable.
     *
     * @return ItemStack
     */
    ItemStack getItem();
}
