// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): an open inventory screen of a player.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    String getTitle();

    void setTitle(String title);
}
