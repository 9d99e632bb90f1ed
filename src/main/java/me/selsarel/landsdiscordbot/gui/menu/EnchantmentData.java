/*
 * Immutable pair of an enchantment and a level; BaseItemConfig adds each one to item meta.
 */
package me.selsarel.landsdiscordbot.gui.menu;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentData {
    public final Enchantment enchantment;
    public final int level;

    public EnchantmentData(Enchantment enchantment, int level) {
        this.enchantment = enchantment;
        this.level = level;
    }
}
