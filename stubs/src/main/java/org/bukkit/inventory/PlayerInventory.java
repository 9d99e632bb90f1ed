// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): only what the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {

    @Override
    HumanEntity getHolder();
}
