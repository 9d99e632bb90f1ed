// Stand-in for the Bukkit API (org.bukkit.Material): only the materials the plug-in names or looks up.
package org.bukkit;

public enum Material implements Keyed {
    AIR,
    STONE,
    CHEST,
    PLAYER_HEAD,
    ARROW,
    PAPER,
    BOOK,
    CLOCK,
    ENDER_CHEST,
    LIME_WOOL,
    RED_WOOL,
    HOPPER,
    ENDER_PEARL,
    GOLD_NUGGET;

    private final NamespacedKey key = NamespacedKey.minecraft(name().toLowerCase(java.util.Locale.ROOT));

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return this == STONE || this == CHEST || this == ENDER_CHEST || this == LIME_WOOL || this == RED_WOOL;
    }

    public static Material matchMaterial(String name) {
        String filtered = name.toUpperCase(java.util.Locale.ROOT);
        if (filtered.startsWith("MINECRAFT:")) {
            filtered = filtered.substring(10);
        }
        filtered = filtered.replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            // Only the fourteen constants above resolve, so a real material name such as DIRT
            // gives null here, while Bukkit's Material finds it.
            return valueOf(filtered);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
