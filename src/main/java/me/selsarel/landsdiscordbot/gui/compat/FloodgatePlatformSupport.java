/*
 * Lets menu code build items the same way for Java and Bedrock players by dispatching on the
 * concrete menu type. Chest menus are passed to the static helpers of JavaPlatformSupport, while
 * Bedrock form menus get form buttons or a separately opened form. Player detection asks the
 * Floodgate API whether a UUID belongs to a Floodgate player. Click callbacks are wrapped so that
 * a missing or failing callback yields false instead of an exception reaching the menu.
 */
package me.selsarel.landsdiscordbot.gui.compat;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.framework.gui.menu.bedrock.FormPlayer;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.ui.form.button.ClickResponseForm;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.menu.form.button.SimpleFormButton;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import me.selsarel.landsdiscordbot.bedrock.forms.BedrockFormMenu;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.geysermc.floodgate.api.FloodgateApi;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FloodgatePlatformSupport implements PlatformSupport {

    @Override
    public boolean isBedrockPlayer(UUID player) {
        // Asks only Floodgate, so this overload can answer true for a UUID even when the Player
        // overload below answers false.
        return FloodgateApi.getInstance().isFloodgatePlayer(player);
    }

    @Override
    public boolean isBedrockPlayer(Player player) {
        // Stricter than the UUID overload: a player counts as Bedrock only when Floodgate knows
        // them and FormPlayer.getDefaultInstance() is non-null, so callers asking with a Player
        // fall back to the Java path when that instance is absent.
        return isBedrockPlayer(player.getUniqueId()) && FormPlayer.getDefaultInstance() != null;
    }

    /**
     * Wraps the callback r into the button's response handler. The menu is cast to
     * BedrockFormMenu, so it must be one, which both createItem overloads ensure with their
     * instanceof check before calling this.
     */
    private static <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> SimpleFormButton createButton(M menu, String id, @Nullable ItemStack itemStack, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Callable<Boolean> r) {
        return SimpleFormButton.create((BedrockFormMenu) menu, id, ph, values, response -> {
            try {
                // A null r short-circuits to false without being called; otherwise the button
                // response is whatever r returns, e.g. true when r returns true.
                return r != null && r.call();
            } catch (Exception e) {
                // Any exception from r, checked or unchecked, is logged and turned into false, so
                // the failure stays inside the handler.
                CorePlugin.logError("Failed to handle button response.", e);
                return false;
            }
        });
    }

    @Override
    public @NotNull <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> AbstractMenuItem<V> createItem(M menu, String id, @Nullable ItemStack itemStack, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Callable<Boolean> r) {
        // ChestMenu is tested first, so a menu matching both types takes the Java item path.
        if (menu instanceof ChestMenu) {
            return JavaPlatformSupport.createJavaItem(menu, id, itemStack, ph, values, placeholderList, valueList, r);
        } else if (menu instanceof BedrockFormMenu) {
            return (AbstractMenuItem<V>) createButton(menu, id, itemStack, ph, values, placeholderList, valueList, r);
        } else {
            // Menus of neither type are rejected here, unlike addItem, which leaves them
            // unchanged.
            throw new IllegalArgumentException("Unknown menu type");
        }
    }

    @Override
    public <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> void addItem(M menu, String sectionId, String id, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, @Nullable Runnable onRemoved) {
        // Only the two known menu types are handled; for any other menu this method does nothing
        // and throws nothing.
        if (menu instanceof ChestMenu) {
            JavaPlatformSupport.addJavaItem(menu, sectionId, id, ph, values, placeholderList, valueList, onRemoved);
        } else if (menu instanceof BedrockFormMenu) {
            // form menus open a separate form instead of adding an item
            new ClickResponseForm(menu.playerData, sectionId, id, ph, values, null).openAsync();
        }
    }

    @Override
    public <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> void addItem(M menu, String sectionId, String id, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList) {
        // The overload without onRemoved forwards null for it.
        addItem(menu, sectionId, id, ph, values, placeholderList, valueList, null);
    }

    @Override
    public @NotNull <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> AbstractMenuItem<V> createItem(M menu, String id, int slot, @Nullable ItemStack itemStack, String[] ph, Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList, Callable<Boolean> r) {
        if (menu instanceof ChestMenu) {
            return JavaPlatformSupport.createJavaItem(menu, id, slot, itemStack, ph, values, placeholderList, valueList, r);
        } else if (menu instanceof BedrockFormMenu) {
            // form buttons have no slot, so the slot is ignored here
            return (AbstractMenuItem<V>) createButton(menu, id, itemStack, ph, values, placeholderList, valueList, r);
        } else {
            throw new IllegalArgumentException("Unknown menu type");
        }
    }
}
