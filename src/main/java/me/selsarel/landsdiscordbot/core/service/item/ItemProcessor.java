/*
 * Contract for rewriting an item stack, given a pickup flag; the result may be null.
 */
package me.selsarel.landsdiscordbot.core.service.item;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public interface ItemProcessor {

    @Nullable
    ItemStack transformItem(ItemStack orig, boolean pickup);
    boolean isValid();
}
