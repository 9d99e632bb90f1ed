/*
 * Declares the contract each platform implements: telling Bedrock players apart, and building or
 * adding menu items from an id, placeholder names, value suppliers and a click callback. The
 * static dispatch methods let menu code use the contract without holding an implementation,
 * because they fetch it from CorePlugin on every call. JavaPlatformSupport and
 * FloodgatePlatformSupport implement it.
 */
package me.selsarel.landsdiscordbot.gui.compat;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.menu.base.Menu;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The shared generic bounds tie the menu type M to its S, V and T types, so the returned item's
 * value type V is the same V the menu is parameterised with.
 */
public interface PlatformSupport {

    /**
     * Implementations may answer the two overloads differently; the Floodgate one adds an extra
     * check to the Player overload only.
     */
    boolean isBedrockPlayer(UUID player);

    boolean isBedrockPlayer(Player player);

    /**
     * Looks up the implementation on each call instead of caching it, so it follows whatever
     * CorePlugin.getPlatformSupport() returns at that moment. This overload places the item at an
     * explicit slot, which form menus ignore.
     */
    static @NotNull <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> AbstractMenuItem<V> dispatchCreateItem(M menu, String id, int slot, @Nullable ItemStack itemStack, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, Callable<Boolean> r) {
        return CorePlugin.getInstance().getPlatformSupport().createItem(menu, id, slot, itemStack, ph, values, placeholderList, valueList, r);
    }

    /**
     * Slotless variant; where the item goes is left to the implementation.
     */
    static @NotNull <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> AbstractMenuItem<V> dispatchCreateItem(M menu, String id, @Nullable ItemStack itemStack, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, Callable<Boolean> r) {
        return CorePlugin.getInstance().getPlatformSupport().createItem(menu, id, itemStack, ph, values, placeholderList, valueList, r);
    }

    /**
     * Forwards without onRemoved; both implementations then pass null for it.
     */
    static <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> void dispatchAddItem(M menu, String sectionId, String id, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList) {
        CorePlugin.getInstance().getPlatformSupport().addItem(menu, sectionId, id, ph, values, placeholderList, valueList);
    }

    /**
     * Passes onRemoved through to the implementation, which for chest menus hands it to
     * ChildMenuItem.create.
     */
    static <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> void dispatchAddItem(M menu, String sectionId, String id, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Runnable onRemoved) {
        CorePlugin.getInstance().getPlatformSupport().addItem(menu, sectionId, id, ph, values, placeholderList, valueList, onRemoved);
    }

    <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> @NotNull AbstractMenuItem<V> createItem(M menu, String id, @Nullable ItemStack itemStack, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, Callable<Boolean> r);

    <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> void addItem(M menu, String sectionId, String id, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Runnable onRemoved);

    <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> void addItem(M menu, String sectionId, String id, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList);

    <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> @NotNull AbstractMenuItem<V> createItem(M menu, String id, int slot, @Nullable ItemStack itemStack, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, Callable<Boolean> r);
}
