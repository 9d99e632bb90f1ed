// Stand-in for the Bukkit API (org.bukkit.event.inventory.ClickType): how an inventory slot was clicked.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT,
    SHIFT_LEFT,
    RIGHT,
    SHIFT_RIGHT,
    MIDDLE,
    DROP,
    CONTROL_DROP;
}
