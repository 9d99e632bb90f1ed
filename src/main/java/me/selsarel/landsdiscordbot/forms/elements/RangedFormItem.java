/*
 * A form element tied to an IntRange of slots, with isDynamic reporting the autoApply setting. The
 * range can be replaced in place through setRange. Alternatively, withRange builds a new element
 * that copies every field of this one except the range and leaves the original unchanged.
 */
package me.selsarel.landsdiscordbot.forms.elements;

import java.util.Map;
import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.ranges.IntRange;
import me.selsarel.landsdiscordbot.framework.gui.element.type.ItemType;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.util.FormImage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RangedFormItem extends AbstractFormItem {

    private final boolean autoApply;
    /**
     * Not final: setRange mutates it, so anything holding this element sees the new range through
     * getSlotRange.
     */
    private IntRange range;

    public RangedFormItem(@NotNull ItemType itemType, String id, @NotNull String name, FormImage.Type type, String path, boolean containsPAPI, IntRange range, int order, boolean isAutoApply, boolean enabled, boolean isOptional, @Nullable Map<String, Object> data, @Nullable Consumer<Player> commandAction, boolean inheritsItemStack, Object[] setSound) {
        super(itemType, id, name, type, path, containsPAPI, enabled, isOptional, data, commandAction, inheritsItemStack, setSound, order);

        this.range = range;
        this.autoApply = isAutoApply;
    }

    public void setRange(@NotNull IntRange slots) {
        this.range = slots;
    }

    @NotNull
    public RangedFormItem withRange(@NotNull IntRange slots) {
        // Passes the current order value, so an earlier setOrder call carries into the copy.
        return new RangedFormItem(type, id, displayName, imageType, imagePath, containsPlaceholderApi, slots, order, autoApply, enabled, optional, data, commandAction, inheritsItemStack, sound);
    }

    @Override
    public boolean isDynamic() {
        return autoApply;
    }

    @Override
    @NotNull
    public IntRange getSlotRange() {
        return range;
    }
}
