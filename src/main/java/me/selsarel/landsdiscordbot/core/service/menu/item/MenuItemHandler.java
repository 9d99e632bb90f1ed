package me.selsarel.landsdiscordbot.core.service.menu.item;

import me.selsarel.landsdiscordbot.core.service.menu.Territory;

import org.jetbrains.annotations.NotNull;

/**
 * Links an action with a menu item.
 */
public interface MenuItemHandler extends Territory {
    /**
     * Check if the item needs to be visible.
     */
    boolean isVisible();

    /**
     * The inventory title.
     *
     * @return Title
     */
    @NotNull
    String getTitle();

    /**
     * Redeclared here only to add the NotNull guarantee to the tag inherited from Territory.
     */
    @Override
    @NotNull
    String getTag();
}
