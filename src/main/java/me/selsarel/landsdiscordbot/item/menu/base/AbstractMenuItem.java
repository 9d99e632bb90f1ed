package me.selsarel.landsdiscordbot.item.menu.base;

import java.util.concurrent.Callable;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.menu.base.Menu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Root of every menu item: a configured value plus the placeholder keys of the item and a callable
 * supplying their values. The menu's own placeholders are appended after the item's.
 */
public abstract class AbstractMenuItem<V extends GuiValue> {

    @NotNull
    public final V config;
    @Nullable
    protected final String[] placeholders;
    @Nullable
    protected final Callable<String[]> values;

    protected AbstractMenuItem(@NotNull V config, @Nullable String[] placeholders, @Nullable Callable<String[]> values) {
        this.config = config;
        this.placeholders = placeholders;
        this.values = values;
    }

    /**
     * Keys to replace: the given item keys followed by the menu's keys. Null when there are none.
     */
    @Nullable
    protected final String[] addPlaceholders(@Nullable Menu<?, ?, ?, ?> menu, @Nullable String[] placeholders) {
        // A null menu is treated the same as a menu with no keys.
        String[] menuKeys = menu == null ? null : menu.getPlaceholderKeys();

        // With no menu keys, the item's own array is returned as it is, which may be null or
        // empty.
        if (menuKeys == null || menuKeys.length == 0) {
            return placeholders;
        }

        if (placeholders == null || placeholders.length == 0) {
            return menuKeys;
        }

        // For example, item keys {a, b} and menu keys {c} give {a, b, c}, so the menu keys start
        // at index placeholders.length.
        String[] keys = new String[placeholders.length + menuKeys.length];
        System.arraycopy(placeholders, 0, keys, 0, placeholders.length);
        System.arraycopy(menuKeys, 0, keys, placeholders.length, menuKeys.length);
        return keys;
    }

    /**
     * Values matching {@link #addPlaceholders}: the first offset entries come from the callable,
     * the menu's values follow from index offset on.
     */
    @NotNull
    protected final String[] mergePlaceholders(@Nullable Menu<?, ?, ?, ?> menu, @Nullable Callable<String[]> values, int offset) {
        String[] menuKeys = menu == null ? null : menu.getPlaceholderKeys();
        String[] menuValues = menuKeys == null || menuKeys.length == 0 ? null : menu.getPlaceholderValues();
        int menuCount = menuKeys == null ? 0 : menuKeys.length;
        // The length is always offset plus the menu key count. When offset is the item key count,
        // it lines up with addPlaceholders. Slots that are never filled stay null.
        String[] result = new String[offset + menuCount];

        if (offset > 0 && values != null) {
            try {
                String[] own = values.call();

                if (own != null) {
                    // Callable values past offset are dropped, and too few leave trailing nulls.
                    // For example, offset 3 with two values leaves index 2 null.
                    System.arraycopy(own, 0, result, 0, Math.min(offset, own.length));
                }
            } catch (Exception ex) {
                // A failing callable is only logged and its slots stay null, so the menu values
                // below are still copied.
                CorePlugin.logError("Failed to parse item placeholders", ex);
            }
        }

        if (menuValues != null) {
            System.arraycopy(menuValues, 0, result, offset, Math.min(menuCount, menuValues.length));
        }

        return result;
    }

    /**
     * Refreshes the item for the given menu.
     *
     * @return true if the item changed and must be shown again
     */
    public abstract boolean isAllowed(@Nullable Menu<?, ?, ?, ?> menu);
}
