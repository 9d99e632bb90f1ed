// Stand-in for the Bukkit API (org.bukkit.enchantments.EnchantmentWrapper): an enchantment known by its key.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public class EnchantmentWrapper extends Enchantment {
    public EnchantmentWrapper(String name) {
        super(NamespacedKey.minecraft(name));
    }

    @Override
    public int getMaxLevel() {
        // Always 1 in this stub; Bukkit gives unbreaking 3.
        return 1;
    }
}
