// Stand-in for the upgradeable hoppers plug-in's API (me.selsarel.upgradeablehoppers.api.hopper.Hopper): only what the plug-in calls.
package me.selsarel.upgradeablehoppers.api.hopper;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A hopper block with a slot inventory that merges similar stacks up to their stack size.
 */
public class Hopper {
    private final Location location;
    private final ItemStack[] slots;

    public Hopper(Location location, int size) {
        this.location = location;
        this.slots = new ItemStack[size];
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Adds the item; returns what did not fit, or null when all of it fit.
     */
    @Nullable
    public synchronized ItemStack addItem(ItemStack item) {
        int left = item.getAmount();
        for (int i = 0; i < slots.length && left > 0; i++) {
            ItemStack slot = slots[i];
            if (slot == null) {
                int put = Math.min(left, item.getMaxStackSize());
                slots[i] = item.clone();
                slots[i].setAmount(put);
                left -= put;
            } else if (slot.isSimilar(item) && slot.getAmount() < slot.getMaxStackSize()) {
                int put = Math.min(left, slot.getMaxStackSize() - slot.getAmount());
                slot.setAmount(slot.getAmount() + put);
                left -= put;
            }
        }
        if (left == 0) {
            return null;
        }
        ItemStack rest = item.clone();
        rest.setAmount(left);
        return rest;
    }

    public synchronized boolean isFull() {
        for (ItemStack slot : slots) {
            if (slot == null || slot.getAmount() < slot.getMaxStackSize()) {
                return false;
            }
        }
        return true;
    }
}
