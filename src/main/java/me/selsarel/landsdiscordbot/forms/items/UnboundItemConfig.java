/*
 * Concrete item config that is tied to no inventory slot and is never dynamic. Its slot range is
 * the shared UNBOUNDED object. create() builds a plain named item from a bare material with
 * default settings.
 */
package me.selsarel.landsdiscordbot.forms.items;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import me.selsarel.landsdiscordbot.gui.menu.EnchantmentData;
import me.selsarel.landsdiscordbot.framework.gui.element.type.ItemType;
import me.selsarel.landsdiscordbot.ranges.IntRange;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnboundItemConfig extends ItemConfig {
    /**
     * Range that holds no slot. contains, allMatch and fitsWithin return false for every input,
     * size and indexOf return 0, and adjust throws IllegalStateException. allMatch stays false
     * even though the range is empty.
     */
    public static final IntRange UNBOUNDED = new IntRange() {
        @Override
        public boolean contains(int value) {
            return false;
        }

        @Override
        public IntRange adjust(int size, int modify) {
            throw new IllegalStateException("Not supported for unbound items");
        }

        @Override
        public boolean allMatch(@NotNull Predicate<Integer> predicate) {
            return false;
        }

        @Override
        public int indexOf(int value) {
            return 0;
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public boolean fitsWithin(int bounds) {
            return false;
        }
    };

    /**
     * Builds an enabled NORMAL item with no lore, amount 1, and no enchantments or glow.
     * hideAttributes is true, so the template gets every item flag. The sound array {null, 0f, 0f}
     * makes playSound do nothing.
     */
    public static UnboundItemConfig create(String id, Material material, String displayName) {
        return new UnboundItemConfig(ItemType.NORMAL, id, material.toString(), displayName, Collections.emptyList(),
                false, false, 1, null, true, Collections.emptyMap(),
                null, false, new Object[]{null, 0f, 0f}, Collections.emptyList(), true, false);
    }

    public UnboundItemConfig(@NotNull ItemType itemType,
                             @NotNull String id,
                             @NotNull String materialString,
                             @NotNull String name,
                             @NotNull List<String> lore,
                             boolean containsPAPI,
                             boolean enchanted,
                             int amount,
                             @Nullable Integer modelData,
                             boolean enabled,
                             @Nullable Map<String, Object> data,
                             @Nullable Consumer<Player> commandAction,
                             boolean inheritsItemStack,
                             Object[] setSound,
                             Collection<EnchantmentData> enchantments,
                             boolean hideAttributes, boolean isSkin) {
        super(itemType, id, materialString, name, lore, containsPAPI, enchanted, amount, modelData, enabled, data,
                commandAction, inheritsItemStack, setSound, enchantments, hideAttributes, isSkin);
    }

    @Override
    @NotNull
    public IntRange getSlotRange() {
        // Every instance returns this same shared range object.
        return UNBOUNDED;
    }

    @Override
    public final boolean isDynamic() {
        return false;
    }
}
