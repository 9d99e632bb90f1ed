/*
 * Base for GUI elements. It holds an id, display name, item type, sound settings, an optional
 * command action and a data map, and leaves slot range and dynamic status to subclasses. Every
 * data read and write lowercases the key with TextUtil.toLower. The typed getters return a default
 * instead of failing when a value is missing or not a number.
 */
package me.selsarel.landsdiscordbot.framework.gui.element.type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.actor.PlayerActor;
import me.selsarel.landsdiscordbot.core.gui.menu.files.BedrockGui;
import me.selsarel.landsdiscordbot.util.TextUtil;
import me.selsarel.landsdiscordbot.ranges.IntRange;

import net.md_5.bungee.api.ChatColor;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GuiValue {
    public final String id;
    public final String displayName;
    public final boolean containsPlaceholderApi;
    public final ItemType type;
    /**
     * Read by playSound as [Sound, volume, pitch]. Nothing plays when the first entry is null, and
     * the other two must be boxed Floats.
     */
    public final Object[] sound;
    protected final Map<String, Object> data;
    protected final boolean inheritsItemStack;
    protected boolean enabled;
    @Nullable
    public final Consumer<Player> commandAction;

    public GuiValue(@NotNull ItemType itemType, String id, @NotNull String name, boolean containsPAPI,
                    boolean enable, @Nullable Map<String, Object> data, @Nullable Consumer<Player> commandAction, boolean inheritsItemStack,
                    @NotNull Object[] setSound) {
        this.type = itemType;
        this.inheritsItemStack = inheritsItemStack;
        this.containsPlaceholderApi = containsPAPI;
        this.id = id;
        this.commandAction = commandAction;
        this.displayName = name;
        // A null map becomes Collections.emptyMap(), which is immutable, so set() on such an
        // element throws UnsupportedOperationException.
        this.data = data == null ? Collections.emptyMap() : data;
        this.enabled = enable;
        this.sound = setSound;
    }

    public abstract boolean isDynamic();

    /**
     * With no inject lines, every lore line gets the translated "value.none". Otherwise the first
     * line holding the placeholder becomes the inject lines, with later lines indented to the
     * placeholder's visible column.
     */
    public static void replaceLore(PlayerActor playerData, List<String> lore, String placeholder, @Nullable List<String> inject) {
        if (inject == null || inject.isEmpty()) {
            if (!lore.isEmpty()) {
                lore.replaceAll(text -> StringUtils.replace(text, placeholder, BedrockGui.forPlayer(playerData).translate("value.none")));
            }

            return;
        }

        for (int i = 0; i < lore.size(); i++) {
            String line = lore.get(i);
            int index = line.indexOf(placeholder);

            if (index != -1) {
                List<String> vv = new ArrayList<>();
                String whiteSpaces = line.substring(0, index);
                lore.remove(i);

                vv.add(whiteSpaces + inject.get(0));
                whiteSpaces = StringUtils.repeat(" ", ChatColor.stripColor(line).indexOf(placeholder));

                for (int in = 1; in < inject.size(); in++) {
                    vv.add(whiteSpaces + inject.get(in));
                }

                lore.addAll(i, vv);
                break;
            }
        }
    }

    public final Map<String, Object> getData() {
        return data;
    }

    public final boolean hasData(@NotNull String id) {
        return this.data.containsKey(TextUtil.toLower(id));
    }

    /**
     * A missing key and a non-numeric value both give def. getLong and getInt give 0 instead, and
     * getInt truncates, so 2.9 becomes 2.
     */
    public final double getDouble(@NotNull String id, double def) {
        Object o = data.get(TextUtil.toLower(id));
        if (!(o instanceof Number)) {
            return def;
        }

        return ((Number) o).doubleValue();
    }

    @NotNull
    public final String getId() {
        return id;
    }

    public final long getLong(String id) {
        Object o = data.get(TextUtil.toLower(id));
        if (!(o instanceof Number)) {
            return 0;
        }

        return ((Number) o).longValue();
    }

    public final int getInt(String id) {
        Object o = data.get(TextUtil.toLower(id));
        if (!(o instanceof Number)) {
            return 0;
        }

        return ((Number) o).intValue();
    }

    @NotNull
    public abstract IntRange getSlotRange();

    /**
     * A missing key gives the empty string; any other value is turned into text with toString.
     */
    public final String getString(String id) {
        return this.data.getOrDefault(TextUtil.toLower(id), "").toString();
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean value) {
        this.enabled = value;
    }

    public final void playSound(Player player) {
        if (sound[0] != null) {
            player.playSound(player.getLocation(), ((Sound) sound[0]), (float) sound[1], (float) sound[2]);
        }
    }

    /**
     * The key is lowercased here as in the getters, so "Price" and "price" name the same entry.
     */
    public final void set(@NotNull String id, @NotNull Object object) {
        this.data.put(TextUtil.toLower(id), object);
    }

    /**
     * BaseItemConfig overrides this as final to fall back to the material name when the name is
     * empty.
     */
    public String getDisplayName() {
        return this.displayName;
    }
}
