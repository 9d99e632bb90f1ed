/*
 * An ItemConfig button that also holds a slot IntRange and an autoApply flag, which isDynamic
 * reports. The slot range is public and mutable through setSlots or direct assignment. withSlots
 * instead returns a new button that carries every other setting of this one along with the given
 * range.
 */
package me.selsarel.landsdiscordbot.forms.items;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.ranges.IntRange;
import me.selsarel.landsdiscordbot.framework.gui.element.type.ItemType;
import me.selsarel.landsdiscordbot.gui.menu.EnchantmentData;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FormButton extends ItemConfig {

    public final boolean autoApply;
    /**
     * Public and non-final, so it can be reassigned directly or through setSlots; getSlotRange
     * returns whatever value is current.
     */
    public IntRange slots;

    public FormButton(@NotNull ItemType itemType, String id, @NotNull String materialString, @NotNull String name, @NotNull List<String> lore, boolean containsPAPI, boolean enchanted, int amount, @Nullable Integer modelData, @NotNull IntRange slots, boolean enabled, boolean autoApply, @Nullable Map<String, Object> data, @Nullable Consumer<Player> commandAction, boolean inheritsItemStack, Object[] setSound, Collection<EnchantmentData> enchantments, boolean hideAttributes, boolean isSkin) {
        super(itemType, id, materialString, name, lore, containsPAPI, enchanted, amount, modelData, enabled, data, commandAction, inheritsItemStack, setSound, enchantments, hideAttributes, isSkin);
        this.autoApply = autoApply;
        this.slots = slots;
    }

    @NotNull
    public FormButton withSlots(@NotNull IntRange slots) {
        // An empty data map is passed on as Collections.emptyMap() rather than the existing map,
        // while a non-empty map is passed through as is. The flag is read back through isDynamic,
        // which is final, so it always equals autoApply.
        return new FormButton(type, id, materialString, displayName, lore, containsPlaceholderApi, enchanted, amount, modelData, slots, enabled, isDynamic(), data.isEmpty() ? Collections.emptyMap() : data, commandAction, inheritsItemStack, sound, enchantments, hideAttributes, skin);
    }

    public void setSlots(@NotNull IntRange slots) {
        this.slots = slots;
    }

    @Override
    @NotNull
    public IntRange getSlotRange() {
        return slots;
    }

    @Override
    public final boolean isDynamic() {
        return autoApply;
    }
}
