/*
 * Kinds of GUI element, read from the part of an id before its first underscore.
 */
package me.selsarel.landsdiscordbot.framework.gui.element.type;

import me.selsarel.landsdiscordbot.util.TextUtil;

import org.jetbrains.annotations.NotNull;

public enum ItemType {
    NORMAL, PLACEHOLDER, CHILD, CUSTOM, REFRESH, ENTRY;

    @NotNull
    public static ItemType parse(String item) {
        int index = item.indexOf("_");
        if (index != -1) {
            try {
                return valueOf(TextUtil.toUpper(item.substring(0, index)));
            } catch (IllegalArgumentException ignored) {
            }
        }

        return ItemType.NORMAL;
    }

    @NotNull
    public String stripPrefix(String input) {
        if (this == ItemType.NORMAL || this == ItemType.CUSTOM) {
            return input;
        }

        return input.substring(toString().length() + 1);
    }

    public final boolean usesPlaceholders() {
        return this == PLACEHOLDER || this == CUSTOM;
    }

    public final boolean isChildOrEntry() {
        return this == CHILD || this == ENTRY;
    }
}
