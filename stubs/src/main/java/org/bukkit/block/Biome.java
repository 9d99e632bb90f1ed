// Stand-in for the Bukkit API (org.bukkit.block.Biome): only the biomes the plug-in names or looks up.
package org.bukkit.block;

public enum Biome {
    PLAINS,
    OCEAN,
    RIVER,
    BEACH,
    DRIPSTONE_CAVES,
    LUSH_CAVES
}
