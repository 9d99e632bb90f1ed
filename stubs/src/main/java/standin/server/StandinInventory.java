// Stand-in server: an inventory holding real item stacks, with its viewers.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandinInventory implements Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public StandinInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title == null ? type.getDefaultTitle() : title;
    }

    public String getTitle() {
        return title;
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = isEmpty(item) ? null : item.clone();
    }

    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i];
            if (item == null) {
                throw new IllegalArgumentException("ItemStack cannot be null");
            }
            int toAdd = item.getAmount();
            for (int slot = 0; slot < items.length && toAdd > 0; slot++) {
                ItemStack present = items[slot];
                if (present != null && present.isSimilar(item) && present.getAmount() < present.getMaxStackSize()) {
                    int moved = Math.min(toAdd, present.getMaxStackSize() - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    toAdd -= moved;
                }
            }
            for (int slot = 0; slot < items.length && toAdd > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(toAdd, item.getMaxStackSize()));
                    items[slot] = placed;
                    toAdd -= placed.getAmount();
                }
            }
            if (toAdd > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(toAdd);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public synchronized ItemStack[] getContents() {
        return Arrays.copyOf(items, items.length);
    }

    @Override
    public synchronized void clear() {
        Arrays.fill(items, null);
    }

    void addViewer(HumanEntity viewer) {
        synchronized (viewers) {
            viewers.add(viewer);
        }
    }

    void removeViewer(HumanEntity viewer) {
        synchronized (viewers) {
            viewers.remove(viewer);
        }
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        // Walks a copy taken at this call, so later slot changes are not seen, while Bukkit's
        // inventory iterator reads the live slots.
        return Arrays.asList(getContents()).iterator();
    }
}
