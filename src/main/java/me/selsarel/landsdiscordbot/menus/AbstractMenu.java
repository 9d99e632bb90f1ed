/*
 * Holds a menu's id, title, size, slot range and a map of items keyed by id. getItem and hasItem
 * lower-case the requested id with TextUtil, but addItem stores items under item.id unchanged. As
 * a result, an item can only be looked up if its id is already lower case. setSize and setRange
 * return this, so calls can be chained.
 */
package me.selsarel.landsdiscordbot.menus;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import me.selsarel.landsdiscordbot.ranges.IntRange;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractMenu<V extends GuiValue, T extends AbstractMenuItem<V>> {

    private int size;
    public final String title;
    public final String id;
    protected final Map<String, V> items;
    public final boolean menuCmd;
    private IntRange range;

    public AbstractMenu(String id, Map<String, V> items, int size, String title, boolean menuCmd, IntRange range) {
        this.items = items;
        this.menuCmd = menuCmd;
        this.size = size;
        this.title = title;
        this.id = id;
        this.range = range;
    }

    public final int getSize() {
        return size;
    }

    @NotNull
    public final AbstractMenu<V, T> setRange(IntRange range) {
        this.range = range;
        return this;
    }

    @NotNull
    public final AbstractMenu<V, T> setSize(int size) {
        this.size = size;
        return this;
    }

    @NotNull
    public V getItem(@NotNull String id) {
        // Throws NullPointerException naming the requested id when no item matches, so callers
        // never receive null.
        return Objects.requireNonNull(items.get(TextUtil.toLower(id)), "item does not exist: " + id);
    }

    public IntRange getRange() {
        return range;
    }

    @NotNull
    public Collection<V> getItems() {
        return items.values();
    }

    /**
     * Stops at the first unknown id with an exception, leaving any items named before it already
     * disabled.
     */
    public final void disableItems(String... items) {
        for (String item : items) {
            V it = getItem(item);
            it.setEnabled(false);
        }
    }

    public boolean hasItem(@NotNull String id) {
        return items.containsKey(TextUtil.toLower(id));
    }

    public final void addItem(@NotNull V item) {
        // A later item with the same id replaces the earlier one.
        items.put(item.id, item);
    }
}
