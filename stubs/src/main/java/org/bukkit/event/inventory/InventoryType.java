// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryType): kinds of inventory, only those the plug-in names or looks up.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"),
    DISPENSER(9, "Dispenser"),
    DROPPER(9, "Dropper"),
    FURNACE(3, "Furnace"),
    PLAYER(41, "Player"),
    CRAFTING(5, "Crafting"),
    HOPPER(5, "Item Hopper"),
    BARREL(27, "Barrel"),
    BLAST_FURNACE(3, "Blast Furnace"),
    SMOKER(3, "Smoker"),
    BREWING(5, "Brewing"),
    SHULKER_BOX(27, "Shulker Box"),
    COMPOSTER(1, "Composter");

    private final int size;
    private final String title;

    InventoryType(int defaultSize, String defaultTitle) {
        this.size = defaultSize;
        this.title = defaultTitle;
    }

    public int getDefaultSize() {
        return size;
    }

    public String getDefaultTitle() {
        return title;
    }
}
