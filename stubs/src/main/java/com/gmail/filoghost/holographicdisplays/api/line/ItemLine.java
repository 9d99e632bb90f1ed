// Stand-in for the HolographicDisplays API (com.gmail.filoghost.holographicdisplays.api.line.ItemLine): only what the plug-in calls.
package com.gmail.filoghost.holographicdisplays.api.line;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * A floating item.
 */
public class ItemLine implements HologramLine {
    private final ItemStack itemStack;

    public ItemLine(@NotNull ItemStack itemStack) {
        this.itemStack = itemStack.clone();
    }

    @NotNull
    public ItemStack getItemStack() {
        return itemStack.clone();
    }
}
