/*
 * Classifies a menu name by the prefix before its first underscore, and can strip that prefix off
 * again.
 */
package me.selsarel.landsdiscordbot.menus;

import me.selsarel.landsdiscordbot.util.TextUtil;

import org.jetbrains.annotations.NotNull;

public enum MenuType {

    STATIC, LIST, COMMON;

    @NotNull
    public static MenuType parseType(String menu) {
        int index = menu.indexOf("_");

        // If the prefix, passed through TextUtil.toUpper, names a constant, that type is returned;
        // a name with no underscore or an unknown prefix falls back to STATIC.
        if (index != -1) {
            try {
                return MenuType.valueOf(TextUtil.toUpper(menu.substring(0, index)));
            } catch (IllegalArgumentException ignored) {
            }
        }

        return MenuType.STATIC;
    }

    @NotNull
    public String stripPrefix(String input) {
        if (this != STATIC) {
            try {
                // Drops the constant's name plus one separator character, so LIST turns
                // "list_shops" into "shops"; input shorter than that is returned unchanged.
                return input.substring(this.toString().length() + 1);
            } catch (IndexOutOfBoundsException ex) {
                return input;
            }
        }

        return input;
    }
}
