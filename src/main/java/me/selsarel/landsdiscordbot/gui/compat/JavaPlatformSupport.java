/*
 * Implements PlatformSupport for servers where every player is treated as a Java player, and also
 * supplies the static chest-menu helpers that FloodgatePlatformSupport reuses for its ChestMenu
 * branch. Each instance method forwards directly to one of those helpers. The helpers cast the
 * menu to ChestMenu and build a ChildMenuItem, a ConfiguredMenuItem or a SlotItem. As in the
 * Floodgate class, the click callback is wrapped so a null or throwing callback produces false.
 */
package me.selsarel.landsdiscordbot.gui.compat;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ChildMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ConfiguredMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.SlotItem;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no state, so one instance can serve every menu.
 */
public class JavaPlatformSupport implements PlatformSupport {

    @Override
    public boolean isBedrockPlayer(UUID player) {
        // Reports no UUID as Bedrock, so callers that branch on this always take the Java path.
        return false;
    }

    @Override
    public boolean isBedrockPlayer(Player player) {
        // Same answer for a Player; Floodgate is not consulted here.
        return false;
    }

    @Override
    public @NotNull <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> AbstractMenuItem<V> createItem(M menu, String id, @Nullable ItemStack itemStack, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, Callable<Boolean> r) {
        return createJavaItem(menu, id, itemStack, ph, values, placeholderList, valueList, r);
    }

    @Override
    public <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> void addItem(M menu, String sectionId, String id, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Runnable onRemoved) {
        addJavaItem(menu, sectionId, id, ph, values, placeholderList, valueList, onRemoved);
    }

    @Override
    public <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> void addItem(M menu, String sectionId, String id, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList) {
        // The overload without onRemoved forwards null for it.
        addJavaItem(menu, sectionId, id, ph, values, placeholderList, valueList, null);
    }

    /**
     * Public and static so FloodgatePlatformSupport can call it without an instance. The menu must
     * be a ChestMenu; otherwise the cast below throws ClassCastException.
     */
    public static <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> void addJavaItem(M menu, String sectionId, String id, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Runnable onRemoved) {
        ChestMenu m = (ChestMenu) menu;

        // The item is shown in the slot the player last clicked; nothing is returned, so the caller
        // keeps no handle to it.
        ChildMenuItem.create(m, id, m.getLastClickedSlot(), ph, values, placeholderList, valueList, onRemoved);
    }

    @Override
    public @NotNull <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> AbstractMenuItem<V> createItem(M menu, String id, int slot, @Nullable ItemStack itemStack, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, Callable<Boolean> r) {
        return createJavaItem(menu, id, slot, itemStack, ph, values, placeholderList, valueList, r);
    }

    /**
     * Builds a ConfiguredMenuItem, which gets no slot from this call, unlike the slot overload
     * below. The cast requires a ChestMenu and fails with ClassCastException for any other menu,
     * such as a form menu.
     */
    public static <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> AbstractMenuItem<V> createJavaItem(M menu, String id, @Nullable ItemStack itemStack, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Callable<Boolean> r) {
        return (AbstractMenuItem<V>) ConfiguredMenuItem.create((ChestMenu) menu, id, itemStack, ph, values, placeholderList, valueList, e -> {
            try {
                // A null r gives false without calling anything; a callback returning true makes
                // the handler return true.
                return r != null && r.call();
            } catch (Exception ex) {
                // Exceptions from r are logged with this message and turned into false, so the
                // click handler never sees them.
                CorePlugin.logError("Failed to handle item response", ex);
                return false;
            }
        });
    }

    /**
     * Slot variant that builds a SlotItem placed at the given slot. It has the same ChestMenu
     * precondition and callback wrapping; only its log message differs.
     */
    public static <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> AbstractMenuItem<V> createJavaItem(M menu, String id, int slot, @Nullable ItemStack itemStack, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Callable<Boolean> r) {
        return (AbstractMenuItem<V>) SlotItem.create((ChestMenu) menu, id, slot, itemStack, ph, values, placeholderList, valueList, e -> {
            try {
                // Same null and exception handling as the slotless helper.
                return r != null && r.call();
            } catch (Exception ex) {
                CorePlugin.logError("Failed to handle menu item response", ex);
                return false;
            }
        });
    }
}
