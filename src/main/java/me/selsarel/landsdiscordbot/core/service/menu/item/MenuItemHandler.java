package me.selsarel.landsdiscordbot.core.service.menu.item;

import me.selsarel.landsdiscordbot.core.service.menu.Territory;

import org.jetbrains.annotations.NotNull;

/**
 * Links an action with a menu item.
 */
public interface MenuItemHandler extends Territory {
    /**
     * Whether this is the owner's default entry.
     */
    boolean isDefault();

    /**
     * The name shown to players.
     *
     * @return Display name
     */
    @NotNull
    String getDisplayName();

    /**
     * Redeclared here only to add the NotNull guarantee to the tag inherited from Territory.
     */
    @Override
    @NotNull
    String getTag();
}
