/*
 * Shared base that builds a menu item's stack from its config, static placeholders and lazily
 * computed values, and handles clicks. The constructor, updateItem and isAllowed each rebuild
 * itemStack through config.build, giving it the placeholder names, the merged values and an
 * optional list placeholder with its resolved list. register plays the config sound and then hands
 * off to the subclass's placeInMenu, which decides which slots the item fills.
 */
package me.selsarel.landsdiscordbot.item.menu.base.impl;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.placeholder.PlaceholderParser;
import me.selsarel.landsdiscordbot.forms.items.BaseItemConfig;
import me.selsarel.landsdiscordbot.forms.items.ItemConfig;
import me.selsarel.landsdiscordbot.core.gui.menu.files.BedrockGui;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.actor.PlayerActor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base implementation for a menu item.
 * It is also possible to register the item in other positions than fixed slot or position.
 */

public abstract class MenuItemBase<V extends BaseItemConfig> extends AbstractMenuItem<V> {
    /**
     * The stack passed at construction, kept so that isAllowed can rebuild from the unmodified
     * original.
     */
    @Nullable
    protected final ItemStack baseItemStack;
    @Nullable
    protected final String placeholderList;
    /**
     * Called again on every rebuild, so list values are recomputed each time.
     */
    protected final Callable<List<String>> valueList;
    /**
     * The built stack shown in the menu; each rebuild replaces it.
     */
    @NotNull
    protected ItemStack itemStack;
    @Nullable
    protected final Predicate<InventoryClickEvent> action;

    protected MenuItemBase(@Nullable ChestMenu menu, @NotNull V config, @Nullable ItemStack itemStack,
                           @Nullable Predicate<InventoryClickEvent> action, @Nullable String[] placeholders,
                           Callable<String[]> values, @Nullable String placeholderList, Callable<List<String>> valueList) {

        super(config, placeholders, values);

        // Vanilla items skip config.build and show the given stack unchanged, so that stack must
        // not be null.
        if (this instanceof VanillaItem) {
            this.itemStack = Objects.requireNonNull(itemStack, "itemStack required for just vanilla item");
        } else {

            // The placeholder count goes to mergePlaceholders, with 0 when there are no
            // placeholders; the list is resolved only when a valueList supplier exists.
            this.itemStack = config.build(itemStack, this.addPlaceholders(menu, placeholders),
                mergePlaceholders(menu, values, placeholders == null ? 0 : placeholders.length),
                placeholderList, valueList == null ? null : resolveList(null, valueList)
            );
        }

        this.baseItemStack = itemStack;
        this.placeholderList = placeholderList;
        this.valueList = valueList;
        this.action = action;
    }

    /**
     * @return the result of the click action, false if there is none
     */
    public boolean handleClick(InventoryClickEvent e) {
        // Only an ItemConfig carries a command action; it runs for the clicking player before the
        // click predicate is tested.
        if (this.config instanceof ItemConfig) {
            Consumer<Player> callable = this.config.commandAction;

            if (callable != null) {
                try {
                    callable.accept((Player) e.getWhoClicked());
                } catch (Exception ex) {
                    // A failing command is logged, and the click predicate still runs afterwards.
                    CorePlugin.logError("Failed to execute base item callable.", ex);
                }
            }
        }

        // Returns false when there is no action.
        return action != null && action.test(e);
    }

    @NotNull
    private static List<String> resolveList(PlayerActor playerData, Callable<List<String>> callable) {
        try {
            List<String> res = callable.call();

            // A null list becomes a single translated "value.none" entry; playerData is null at
            // every call in this class.
            return res == null
                ? Collections.singletonList(BedrockGui.forPlayer(playerData)
                .translate("value.none"))
                : res;
        } catch (Exception e) {
            CorePlugin.logError("Failed to parse placeholder list", e);
        }

        // Reached only when the supplier or the translation throws.
        return Collections.emptyList();
    }

    @NotNull
    public final ItemStack getItemStack() {
        return itemStack;
    }

    /**
     * Apply placeholders for this player.
     */
    @SuppressWarnings("all")
    public void applyPlaceholders(Player player) {
        PlaceholderParser placeholderParser = CorePlugin.getInstance().getPlaceholderParser();

        // Bukkit's getItemMeta returns a copy, so the edited meta has to be written back with
        // setItemMeta.
        ItemMeta itemMeta = this.itemStack.getItemMeta();
        itemMeta.setDisplayName(placeholderParser.resolve(player, itemMeta.getDisplayName()));

        List<String> lore = itemMeta.getLore();

        if (lore != null) {
            // Lore lines are replaced in place in the fetched list before it is set back.
            for (int i = 0; i < lore.size(); ++i) {
                lore.set(i, placeholderParser.resolve(player, lore.get(i)));
            }
        }

        itemMeta.setLore(lore);
        this.itemStack.setItemMeta(itemMeta);
    }

    public void updateItem(@Nullable Menu<?, ?, ?, ?> menu, ItemStack itemStack) {
        // Builds from the passed stack but leaves baseItemStack unchanged, so a later isAllowed
        // rebuilds from the original.
        this.itemStack = this.config.build(itemStack, addPlaceholders(menu, placeholders),
            mergePlaceholders(menu, values, placeholders == null ? 0 : placeholders.length),
            placeholderList, valueList == null ? null : resolveList(null, valueList));
    }

    @Override
    public boolean isAllowed(@Nullable Menu<?, ?, ?, ?> menu) {
        // An item with neither placeholders nor a list placeholder has nothing to refresh, so it
        // reports false and keeps its stack.
        if (placeholders == null && placeholderList == null) {
            return false;
        }

        this.itemStack = this.config.build(baseItemStack, addPlaceholders(menu, placeholders),
            mergePlaceholders(menu, values, placeholders == null ? 0 : placeholders.length),
            placeholderList, placeholderList == null ? null : resolveList(null, valueList)
        );

        return true;
    }

    public void register(ChestMenu menu) {
        // The item's configured sound is played for the menu's player before placement, so the
        // player must be online.
        this.config.playSound(menu.playerData.getPlayer());
        this.placeInMenu(menu);
    }

    protected abstract void placeInMenu(ChestMenu menu);
}
