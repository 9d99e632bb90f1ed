package me.selsarel.landsdiscordbot.forms.items;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.PvnLz.Iqfjx.ranges.IntRange;
import me.selsarel.landsdiscordbot.lib.gui.config.Enchantment;
import me.selsarel.landsdiscordbot.lib.gui.config.item.ItemType;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configured button that occupies a range of slots and records whether it applies automatically;
 * the rest of its settings are kept by ItemConfig.
 */
public class FormButton extends ItemConfig {

    public final boolean autoApply;
    public IntRange slots;

    public FormButton(@NotNull ItemType itemType, String id, @NotNull String materialString, @NotNull String name, @NotNull List<String> lore, boolean containsPAPI, boolean enchanted, int amount, @Nullable Integer modelData, @NotNull IntRange slots, boolean enabled, boolean autoApply, @Nullable Map<String, Object> data, @Nullable Consumer<Player> commandAction, boolean inheritsItemStack, Object[] setSound, Collection<Enchantment> enchantments, boolean hideAttributes, boolean isSkin) {
        super(itemType, id, materialString, name, lore, containsPAPI, enchanted, amount, modelData, enabled, data, commandAction, inheritsItemStack, setSound, enchantments, hideAttributes, isSkin);
        this.autoApply = autoApply;
        this.slots = slots;
    }

    @NotNull
    public FormButton withSlots(@NotNull IntRange slots) {
        // Returns a new button, leaving this one unchanged. An empty data map is swapped for the
        // shared immutable empty map, so adding entries to the copy's data would throw.
        return new FormButton(itemType, id, materialString, name, lore, containsPAPI, enchanted, amount, modelData, slots, enabled, isAutoApply(), data.isEmpty() ? Collections.emptyMap() : data, commandAction, inheritsItemStack, setSound, enchantments, hideAttributes, isSkin);
    }

    /**
     * Changes this instance in place; any copy made earlier by withSlots keeps its own range.
     */
    public void setSlots(@NotNull IntRange slots) {
        this.slots = slots;
    }

    @Override
    @NotNull
    public IntRange getSlots() {
        return slots;
    }

    @Override
    public final boolean isAutoApply() {
        return autoApply;
    }
}
