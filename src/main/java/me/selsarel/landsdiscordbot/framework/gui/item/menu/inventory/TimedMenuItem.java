package me.selsarel.landsdiscordbot.framework.gui.item.menu.inventory;

import java.util.List;
import java.util.concurrent.Callable;

import me.selsarel.landsdiscordbot.core.service.scheduler.task.ScheduledTask2;
import me.selsarel.landsdiscordbot.forms.items.ItemConfig;
import me.selsarel.landsdiscordbot.item.menu.base.impl.SlotItem;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Slot item that stays in the menu only for a while. Placing it schedules removalTask; once it
 * runs out, or the item is removed earlier, the slot gets back what it showed before and
 * onRemoved runs on a timeout.
 */
public abstract class TimedMenuItem extends SlotItem {
    /**
     * Seconds the item stays in its slot before it is removed automatically.
     */
    protected final long timeoutSeconds = 3;
    /**
     * May be null; a timeout then only restores the slot.
     */
    @Nullable
    protected final Runnable onRemoved;
    /**
     * Not final: it is set when the item is placed, and remove(menu) cancels it.
     */
    @Nullable
    protected ScheduledTask2 removalTask;

    /**
     * All display arguments go straight to SlotItem; only onRemoved is kept here.
     */
    protected TimedMenuItem(@NotNull ChestMenu menu, ItemConfig itemConfig, @Nullable ItemStack itemStack,
                            @Nullable String[] placeholders, Callable<String[]> values, @Nullable String placeholderList,
                            Callable<List<String>> valueList, int slot, @Nullable Runnable onRemoved) {
        // Timed items take no click action of their own.
        super(menu, null, itemConfig, itemStack, placeholders, values, placeholderList, valueList, slot);
        this.onRemoved = onRemoved;
    }

    /**
     * Cancels the pending removal. With a menu given, the item is also taken out of it; with null
     * only the timer stops, for an item that was already replaced.
     */
    public abstract void remove(@Nullable ChestMenu menu);
}
