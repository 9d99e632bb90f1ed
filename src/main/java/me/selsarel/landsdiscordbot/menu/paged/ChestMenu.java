/*
 * Inventory-backed paginated menu. init runs onPrepare, creates a Bukkit inventory sized from the
 * config with a placeholder-resolved title, then runs setup through super.init. setItem stores an
 * item in the map, writes its stack into the inventory and, for items with PlaceholderAPI content,
 * re-parses on the shared menu thread, writing the result back only if the slot still holds that
 * item. Clicks come in through onInventoryClick, which runs the item's own handler and then
 * Menu.handleClick, whose onItemClick puts the item back into its slot. The page items move
 * pageIndex by one and clear the slots.
 */
package me.selsarel.landsdiscordbot.menu.paged;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.gui.menu.AbstractMenuLoader;
import me.selsarel.landsdiscordbot.core.gui.menu.files.BedrockGui;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.forms.items.ItemConfig;
import me.selsarel.landsdiscordbot.menus.types.BaseMenu;
import me.selsarel.landsdiscordbot.menus.types.SimpleMenu;
import me.selsarel.landsdiscordbot.item.menu.base.impl.AbstractMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ChildMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ConfiguredMenuItem;
import me.selsarel.landsdiscordbot.framework.gui.item.menu.inventory.TimedMenuItem;
import me.selsarel.landsdiscordbot.menu.base.MenuState;
import me.selsarel.landsdiscordbot.menu.base.PaginatedMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public abstract class ChestMenu extends PaginatedMenu<ChestMenu, BaseMenu, ItemConfig, AbstractMenuItem> {

    protected Inventory inventory;
    /**
     * Holds the slot of the latest click on an occupied slot; 0 before any such click.
     */
    private int lastClickedSlot;

    public ChestMenu(@NotNull String id, @NotNull CachedPlayer playerData) {
        this(id, playerData, playerData, true);
    }

    public ChestMenu(@NotNull String id, @NotNull CachedPlayer playerData, @NotNull CachedPlayer targetData) {
        this(id, playerData, targetData, true);
    }

    public ChestMenu(@NotNull String id, @NotNull CachedPlayer playerData, @NotNull CachedPlayer targetData, boolean setBackItem) {
        super(id, playerData, targetData, setBackItem);
    }

    protected void changePage(int mod) {
        // The page items pass +1 or -1; clearSlots follows the index change.
        pageIndex += mod;
        clearSlots();
    }

    @Override
    protected void onMultiplePages() {
        // Page numbers shown are 1-based: on pageIndex 0 of 3 pages the item shows current 1, next
        // 2, pages 3; on the last page next shows the translated value.none.
        ConfiguredMenuItem.create(this,
                "page_next",
                null,
                new String[]{"{current}", "{next}", "{pages}"},
                () -> {
                    int page = getPageIndex();
                    return new String[]{String.valueOf(page + 1),
                            hasNextPage() ? String.valueOf(page + 2) : getLanguage().translate("value.none"), String.valueOf(getPages())};
                },
                null,
                null,
                e -> {
                    // Returns true only after moving forward; otherwise a failure_page_next child
                    // item is created from the event and false is returned.
                    if (hasNextPage()) {
                        changePage(1);
                        return true;
                    }

                    ChildMenuItem.create(this, "failure_page_next", e);
                    return false;
                });

        ConfiguredMenuItem.create(this,
                "page_previous",
                null,
                new String[]{"{current}", "{previous}", "{pages}"},
                () -> {
                    // On pageIndex 2 this shows current 3 and previous 2; on pageIndex 0 previous
                    // shows value.none and a click creates the failure item instead of moving.
                    int page = getPageIndex();
                    return new String[]{String.valueOf(page + 1),
                            page > 0 ? String.valueOf(page) : getLanguage().translate("value.none"), String.valueOf(getPages())};
                },
                null,
                null,
                e -> {
                    if (getPageIndex() > 0) {
                        changePage(-1);
                        return true;
                    }

                    ChildMenuItem.create(this, "failure_page_previous", e);
                    return false;
                });
    }

    @Override
    public void initItems() {
        ((SimpleMenu) config).getItems()
                .stream()
                .filter(GuiValue::isDynamic)
                .forEach(itemConfig -> {
                    // Only config items flagged dynamic are created here.
                    ConfiguredMenuItem.create(this, itemConfig, null, null, null, null, null, null);
                });
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    protected void addBackItem(@NotNull String prev) {
        // The back item's {back} placeholder shows prev; clicking opens the parent, or closes the
        // inventory when there is none, and returns false.
        ConfiguredMenuItem.create(this,
                "back",
                null,
                new String[]{"{back}"},
                () -> {
                    return new String[]{prev};
                },
                null,
                null,
                e -> {
                    this.openParent();
                    return false;
                });
    }

    @NotNull
    public final BedrockGui getLanguage() {
        return BedrockGui.forPlayer(this.playerData);
    }

    @Override
    public void setItem(int slot, AbstractMenuItem menuItemBase) {
        // put replaces whatever the slot held. A displaced timed item has its removal cancelled,
        // without restoring anything in the slot.
        AbstractMenuItem itemBase = this.items.put(slot, menuItemBase);

        // The null check is redundant with instanceof, which is already false for null.
        if (itemBase != null && itemBase instanceof TimedMenuItem) {
            ((TimedMenuItem) itemBase).remove((ChestMenu) null);
        }

        // The stack is written straight away; the placeholder pass may overwrite it later from the
        // menu thread.
        setInventoryItem(slot, menuItemBase);
        handleItemAsync(slot, menuItemBase);

        // This only prints a console warning; the item has already been set.
        if (menuItemBase.config.canUseSkinTexture()) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[" + CorePlugin.getInstance().getPlugin().getName() + "] [GUI] Invalid item texture detected for menu "
                    + ((SimpleMenu) config).id + ". The server might print warning about inconsistent skull meta. You need to manually update them: https://docs.example/gui/new-head-textures");
        }
    }

    public int getLastClickedSlot() {
        return lastClickedSlot;
    }

    public void onInventoryClick(@NotNull InventoryClickEvent e) {
        // ignore clicks on the player's own inventory
        if (e.getClickedInventory() == null || e.getClickedInventory().getType() == InventoryType.PLAYER) {
            return;
        }

        // Reached only for clicks inside this menu's top inventory; empty slots are ignored.
        AbstractMenuItem menuItemBase = this.getItem(e.getSlot());

        if (menuItemBase != null) {
            // The slot is recorded even when the click action then returns false.
            lastClickedSlot = e.getSlot();

            if (menuItemBase.handleClick(e)) {
                // Menu.handleClick runs only when the item's own click handler returns true.
                handleClick(e.getSlot(), menuItemBase);
            }
        }
    }

    public void updateItemStack(int slot, ItemStack coursor) {
        // The stack is applied to the slot's item and re-registered, then the menu reopens
        // asynchronously.
        this.applyItemStack(slot, coursor);
        this.reopenAsync();
    }

    @Override
    protected void detachItems() {
        // Only TimedMenuItem entries are detached; other items stay untouched.
        items.values().forEach(item -> {
            if (item instanceof TimedMenuItem) {
                ((TimedMenuItem) item).remove(this);
            }
        });
    }

    protected final void applyItemStack(int slot, ItemStack itemStack) {
        // Requires an item in the slot; an empty slot gives a NullPointerException at the next
        // line.
        AbstractMenuItem clicked = items.get(slot);
        clicked.updateItem(this, itemStack);
        clicked.register(this);
    }

    public final boolean checkPermission(String permission, InventoryClickEvent e) {
        if (!this.playerData.getPlayer().hasPermission(permission)) {
            // Without the permission, a failure_permission child item shows it via {permission}
            // and false is returned.
            ChildMenuItem.create(this, "failure_permission", e, new String[]{"{permission}"}, () -> {
                return new String[]{permission};
            }, null, null);

            return false;
        }

        return true;
    }

    protected final void setInventoryItem(int slot, AbstractMenuItem menuItemBase) {
        // Throwable is caught, so any failure while building or placing the stack is logged and
        // the menu carries on.
        try {
            this.getInventory().setItem(slot, menuItemBase.getItemStack());
        } catch (Throwable ex) {
            CorePlugin.logError("Failed to set item to inventory. Please make sure your server is up to date.", ex);
        }
    }

    @Override
    protected final void clearInventory() {
        this.getInventory().clear();
    }

    protected void handleItemAsync(int slot, AbstractMenuItem item) {
        // Only items with third-party placeholders are parsed, and they run on the shared menu
        // thread.
        if (item.config.containsPlaceholderApi) {
            // Parsing and the write-back run on the shared single menu thread; the equals check
            // skips the write when the slot has since been given a different item.
            CompletableFuture.runAsync(() -> {
                item.applyPlaceholders(this.playerData.getPlayer());

                if (item.equals(this.items.get(slot))) {
                    this.setInventoryItem(slot, item);
                }
            }, executor);
        }
    }

    protected int getInventorySize() {
        return ((SimpleMenu) this.config).getSize();
    }

    @Override
    protected void init() {
        this.onPrepare();
        // Must run before super.init, because setup writes items into this inventory; the holder
        // is null and the title is resolved for the viewing player.
        this.inventory = Bukkit.createInventory(null,
                getInventorySize(),
                CorePlugin.getInstance().getPlaceholderParser().resolve(this.playerData.getPlayer(), this.getTitle()));

        super.init();
    }

    protected final void refreshViewers() {
        // Only an open menu pushes its current title to the player.
        if (this.getState() != MenuState.OPEN) {
            return;
        }

        CorePlugin.getInstance().getVersionAdapter().updateInventory(playerData.getPlayer(), getTitle());
    }

    @Override
    public void renderItems() {
        // Only an OPEN menu is re-rendered; any other state does nothing.
        if (state != MenuState.OPEN) {
            return;
        }

        // collected first, since refreshing rebuilds the item map
        Collection<ChildMenuItem> tempItems = new ArrayList<>();

        // Child items are copied out first because refreshIfOpen rebuilds and clears the item map,
        // and they are recreated afterwards.
        for (AbstractMenuItem item : items.values()) {
            if (item instanceof ChildMenuItem) {
                tempItems.add((ChildMenuItem) item);
            }
        }

        refreshIfOpen();

        for (ChildMenuItem tempItem : tempItems) {
            ChildMenuItem.create(this, tempItem);
        }
    }

    @Override
    public void rebuild() {
        super.rebuild();
        refreshViewers();
    }

    @Override
    public void setState(@NotNull MenuState guiState) {
        super.setState(guiState);

        // Entering OPEN pushes the title at once.
        if (guiState == MenuState.OPEN) {
            refreshViewers();
        }
    }

    @Override
    public final void removeItem(int slot) {
        // The inventory slot is cleared only when the map held an item there.
        if (this.items.remove(slot) != null) {
            this.getInventory().setItem(slot, null);
        }
    }

    @Override
    public void onItemClick(int slot, AbstractMenuItem item) {
        // Re-setting redraws the item; putting into an existing key during refreshItems replaces a
        // value without a structural change to the map.
        setItem(slot, item);
    }

    @Override
    public @NotNull AbstractMenuLoader<?, ?, ?, ?> getLoader() {
        // The loader is the player's BedrockGui language file.
        return getLanguage();
    }

    @Override
    protected void displayItem(int slot, AbstractMenuItem item) {
        // Only the placeholder pass runs; the stack is not written here first.
        handleItemAsync(slot, item);
    }

}
