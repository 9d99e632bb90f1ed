// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): a click on a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final ClickType click;
    private final int rawSlot;
    private final int whichSlot;
    private final Inventory clickedInventory;
    private ItemStack current;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        int topSize = view.getTopInventory().getSize();
        if (rawSlot < 0) {
            this.clickedInventory = null;
            this.whichSlot = rawSlot;
        } else if (rawSlot < topSize) {
            this.clickedInventory = view.getTopInventory();
            this.whichSlot = rawSlot;
        } else {
            // Bottom slots are not remapped as Bukkit's view conversion does. For example, raw
            // slot 54 over a 27-slot chest gives 27 here but 0 in Bukkit.
            this.clickedInventory = view.getBottomInventory();
            this.whichSlot = rawSlot - topSize;
        }
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public int getSlot() {
        return whichSlot;
    }

    public ClickType getClick() {
        return click;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
