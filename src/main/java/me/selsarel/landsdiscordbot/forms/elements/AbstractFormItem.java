/*
 * Extends GuiValue with what a form element needs beyond a plain GUI value: an image type, an
 * optional image path, an optional flag and a sort order. The constructor hands the shared GUI
 * settings straight to the superclass and keeps the form-specific ones here. Only order can change
 * after construction.
 */
package me.selsarel.landsdiscordbot.forms.elements;

import java.util.Map;
import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.framework.gui.element.type.ItemType;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.util.FormImage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractFormItem extends GuiValue {

    public final FormImage.Type imageType;

    @Nullable
    public final String imagePath;

    public final boolean optional;
    /**
     * Unlike the other fields this is not final, so setOrder can reorder an element after it is
     * built, and subclasses read it directly when they make copies.
     */
    protected int order;

    public AbstractFormItem(@NotNull ItemType itemType, String id, @NotNull String name, FormImage.Type type, @Nullable String path, boolean containsPAPI, boolean enabled, boolean isOptional, @Nullable Map<String, Object> data, @Nullable Consumer<Player> commandAction, boolean inheritsItemStack, Object[] setSound, int order) {
        super(itemType, id, name, containsPAPI, enabled, data, commandAction, inheritsItemStack, setSound);
        this.imageType = type;
        this.imagePath = path;
        this.optional = isOptional;
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
