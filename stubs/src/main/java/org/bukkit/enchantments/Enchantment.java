// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment): only what the plug-in calls.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> byKey = new HashMap<>();
    public static final Enchantment UNBREAKING = new EnchantmentWrapper("unbreaking");
    private final NamespacedKey key;

    protected Enchantment(NamespacedKey key) {
        this.key = key;
        byKey.put(key, this);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public abstract int getMaxLevel();

    /**
     * This finds only enchantments constructed here, such as UNBREAKING, whereas Bukkit finds
     * every vanilla enchantment.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return byKey.get(key);
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
