/*
 * Temporary item that takes the place of an existing item, its parent, and puts the parent back
 * after a timeout. The create overloads find the parent in the target slot, build the child on the
 * parent's item stack, and register it, which plays the sound and calls placeInMenu. placeInMenu
 * schedules the delayed restore, and remove cancels that restore early without running the
 * onRemoved callback.
 */
package me.selsarel.landsdiscordbot.item.menu.base.impl;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.forms.items.ItemConfig;
import me.selsarel.landsdiscordbot.forms.items.UnboundItemConfig;
import me.selsarel.landsdiscordbot.framework.gui.item.menu.inventory.TimedMenuItem;
import me.selsarel.landsdiscordbot.menus.types.SimpleMenu;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChildMenuItem extends TimedMenuItem {
    /**
     * The item that held the slot when the child was made; it is set back into the slot when the
     * timeout runs.
     */
    protected final AbstractMenuItem parent;

    public ChildMenuItem(@NotNull ChestMenu menu, ItemConfig itemConfig, @Nullable String[] placeholders,
                         Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, int parentSlot, @NotNull AbstractMenuItem parent, @Nullable Runnable onRemoved) {
        // The parent's current stack is the base that the child's config builds on.
        super(menu, itemConfig, parent.getItemStack(), placeholders, values, placeholderList, valueList, parentSlot, onRemoved);
        this.parent = parent;
    }

    @Nullable
    public static ChildMenuItem create(@NotNull ChestMenu menu, @NotNull String id, InventoryClickEvent e) {
        // Uses the clicked slot, so the child replaces the item that was clicked.
        return create(menu, id, e.getSlot(), null, null, null, null, null);
    }

    @Nullable
    public static ChildMenuItem create(@NotNull ChestMenu menu, @NotNull String id, InventoryClickEvent e,
                                       @Nullable String[] placeholders, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList) {

        return create(menu, id, e.getSlot(), placeholders, values, placeholderList, valueList, null);
    }

    @Nullable
    public static ChildMenuItem create(@NotNull ChestMenu menu, @NotNull String id, int slot, @Nullable String[] placeholders,
                                       Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList) {

        return create(menu, id, slot, placeholders, values, placeholderList, valueList, null);
    }

    @Nullable
    public static ChildMenuItem create(@NotNull ChestMenu menu, @NotNull ChildMenuItem item) {
        // Uses whatever currently occupies the item's slot as the parent.
        AbstractMenuItem parent = menu.getItem(item.slot);

        // An empty slot means there is no parent to return to, so null is returned and nothing is
        // registered.
        if (parent != null) {
            // A new instance copied from the passed item, with the current parent, is registered and returned.
            ChildMenuItem child = new ChildMenuItem(menu, item.config, item.placeholders, item.values, item.placeholderList, item.valueList, item.slot, parent, item.onRemoved);
            child.register(menu);

            return child;
        }

        return null;
    }

    /**
     * Create a new item which replaces an existing.
     */

    @Nullable
    public static ChildMenuItem create(@NotNull ChestMenu menu, @NotNull String id, int slot, @Nullable String[] placeholders,
                                       Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Runnable onRemoved) {

        // The id must name an unbound item config in a menu whose config is a SimpleMenu;
        // otherwise one of the casts throws.
        UnboundItemConfig unboundItemConfig = (UnboundItemConfig) ((SimpleMenu) menu.getConfig()).getItem(id);

        if (unboundItemConfig.isEnabled()) {
            // Unlike the copying overload, an empty slot here throws a NullPointerException
            // instead of returning null.
            AbstractMenuItem parent = Objects.requireNonNull(menu.getItem(slot), "parent item does not exist in view");
            ChildMenuItem item = new ChildMenuItem(menu, unboundItemConfig, placeholders, values, placeholderList, valueList, slot, parent, onRemoved);
            item.register(menu);

            return item;
        }

        return null;
    }

    @Override
    public void remove(@Nullable ChestMenu menu) {
        // With no scheduled task, nothing is cancelled and the menu is left as it is.
        if (removalTask != null) {
            removalTask.cancel();

            if (menu != null) {
                // Passing false skips onRemoved, so an early removal does not fire the timeout
                // callback.
                removeFromMenu(menu, false);
            }
        }
    }

    @Override
    protected void placeInMenu(@NotNull ChestMenu menu) {
        // A single-slot parent is covered only at the child's own slot; a parent spanning several
        // slots is covered in each of them.
        if (parent.config.getSlotRange().isSingleSlot()) {
            menu.setItem(slot, this);
        } else {
            parent.config.getSlotRange().allMatch(slot -> {
                menu.setItem(slot, this);
                return true;
            });
        }

        // Each placement schedules its own restore, timeoutSeconds after placement.
        this.removalTask = CorePlugin.getScheduler().runTaskDelayed(() -> removeFromMenu(menu, true), timeoutSeconds, TimeUnit.SECONDS);
    }

    private void removeFromMenu(ChestMenu menu, boolean runAfterRemove) {
        // Restores only while this child still holds the slot, so an item placed there later is
        // not overwritten by the parent.
        if (equals(menu.getItem(slot))) {
            menu.setItem(slot, parent);

            if (runAfterRemove && onRemoved != null) {
                onRemoved.run();
            }
        }
    }
}
