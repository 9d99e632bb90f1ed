package me.selsarel.landsdiscordbot.core.gui.menu;

import me.selsarel.landsdiscordbot.ranges.IntRange;

import org.jetbrains.annotations.NotNull;

/**
 * Size and content range that replace the configured ones of a menu when it is loaded.
 */
public class MenuOverride {
    private final int size;
    @NotNull
    private final IntRange range;

    /**
     * Both values are kept as given; nothing here checks that the range fits within size, and
     * range must not be null.
     */
    public MenuOverride(int size, @NotNull IntRange range) {
        this.size = size;
        this.range = range;
    }

    public int getSize() {
        return size;
    }

    @NotNull
    public IntRange getRange() {
        return range;
    }
}
