/*
 * Abstract sibling of ItemConfig that also extends BaseItemConfig directly and has no state or
 * behaviour of its own. It passes the same seventeen constructor arguments through unchanged.
 * Concrete subclasses must still supply getSlotRange and isDynamic.
 */
package me.selsarel.landsdiscordbot.forms.items;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.gui.menu.EnchantmentData;
import me.selsarel.landsdiscordbot.framework.gui.element.type.ItemType;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StackItemVariant extends BaseItemConfig {
    public StackItemVariant(@NotNull ItemType itemType,
                            String id,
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
        // Material parsing, the template stack and its meta are all built by this super call. A
        // subclass constructor body therefore runs only after the item may already have been
        // disabled for an unknown material.
        super(itemType, id, materialString, name, lore, containsPAPI, enchanted, amount, modelData, enabled, data,
                commandAction, inheritsItemStack, setSound, enchantments, hideAttributes, isSkin);
    }
}
