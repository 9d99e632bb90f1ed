// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): an open inventory screen of a player.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    InventoryType getType();

    String getTitle();

    void setTitle(String title);

    void close();
}
