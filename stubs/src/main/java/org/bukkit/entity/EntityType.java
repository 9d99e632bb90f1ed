// Stand-in for the Bukkit API (org.bukkit.entity.EntityType): only the types the plug-in names or looks up.
package org.bukkit.entity;

public enum EntityType {
    PLAYER,
    ITEM,
    ZOMBIE,
    SKELETON,
    CREEPER,
    SPIDER,
    CAVE_SPIDER,
    PIG,
    COW,
    SHEEP,
    CHICKEN,
    BOAT,
    CHEST_BOAT
}
