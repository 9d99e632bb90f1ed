/*
 * Generic base for a player-facing menu that keeps a slot-to-item map, a config looked up by id
 * through the loader, and a set of pending saves. The constructor records the player's currently
 * open menu as the parent, forming a chain that openParent and goBack walk upward. rebuild
 * detaches items, empties the map and inventory, then setup adds dynamic items, extra items and,
 * if requested, a back item. Saves queued with save are started only by saveIfNeeded or
 * saveAllPending, which call enableAsync on each and then empty the set.
 */
package me.selsarel.landsdiscordbot.menu.base;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.service.async.AsyncLifecycle;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.TaskResult;
import me.selsarel.landsdiscordbot.gui.menu.AbstractMenuLoader;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.framework.gui.element.type.ItemType;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import me.selsarel.landsdiscordbot.bedrock.forms.BedrockFormMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.tasks.task.NamedThreadFactory;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Menu<M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> {

    /**
     * Static, so every menu instance shares this one worker thread and tasks submitted to it run
     * one at a time in submission order.
     */
    protected static final Executor executor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("menus"));
    public final CachedPlayer playerData;
    public final CachedPlayer targetData;
    /**
     * The same item object may sit under several slots; refreshItems tracks objects it has already
     * seen for that reason.
     */
    protected final Map<Integer, T> items = new HashMap<>();
    protected final S config;
    protected final boolean setBackItem;
    /**
     * A HashSet, so queueing the same saveable twice keeps a single entry and starts it once.
     */
    protected final Set<AsyncLifecycle> saveables;
    /**
     * Null for a root menu; openParent and goBack then close the inventory instead of opening
     * anything.
     */
    protected Menu<?, ?, ?, ?> parentMenu;
    protected MenuState state;

    public void save(AsyncLifecycle saveable) {
        save(saveable, false);
    }

    /**
     * With immediate true the saveable starts at once and is never queued; otherwise it waits for
     * saveAllPending.
     */
    public void save(AsyncLifecycle saveable, boolean immediate) {
        if (immediate) {
            saveable.enableAsync();
        } else {
            this.saveables.add(saveable);
        }
    }

    public final boolean hasUnsaved() {
        return !saveables.isEmpty();
    }

    public final void clearSaveables() {
        saveables.clear();
    }

    public Menu(@NotNull String id, @NotNull CachedPlayer playerData) {
        this(id, playerData, playerData, true);
    }

    public Menu(@NotNull String id, @NotNull CachedPlayer playerData, @NotNull CachedPlayer targetData) {
        this(id, playerData, targetData, true);
    }

    public Menu(@NotNull String id, @NotNull CachedPlayer playerData, @NotNull CachedPlayer targetData, boolean setBackItem) {
        this.saveables = new HashSet<>();
        this.playerData = playerData;
        this.targetData = targetData;
        // getLoader is abstract and called from this constructor, so a subclass override runs
        // before that subclass's own fields are initialised; the cast to S is unchecked and does
        // not fail here.
        this.config = (S) this.getLoader().getMenu(id);
        // The parent is whatever menu the player had open when this one was constructed.
        this.parentMenu = playerData.getOpenMenu();
        this.setBackItem = setBackItem;
    }

    public final void closeForPlayer() {
        Player player = playerData.getPlayer();
        CorePlugin.getInstance().getVersionAdapter().closeInventory(player);
    }

    @Nullable
    public final T getItem(int slot) {
        return items.get(slot);
    }

    @Nullable
    public final Menu<?, ?, ?, ?> getParentMenu() {
        return this.parentMenu;
    }

    public final void setParentMenu(@Nullable Menu<?, ?, ?, ?> menu) {
        this.parentMenu = menu;
    }

    @NotNull
    public final MenuState getState() {
        return state;
    }

    public boolean canClose() {
        return true;
    }

    public void setState(@NotNull MenuState guiState) {
        this.state = guiState;
    }

    @NotNull
    public S getConfig() {
        return config;
    }

    public abstract void renderItems();

    public void refreshIfOpen() {
        // Menus in any state but OPEN ignore the refresh.
        if (this.state == MenuState.OPEN) {
            this.rebuild();
        }
    }

    @NotNull
    public String getTitle() {
        // replaceEach returns the title unchanged when the default null key and value arrays are
        // passed.
        return StringUtils.replaceEach(config.title, this.getPlaceholderKeys(), this.getPlaceholderValues());
    }

    public final boolean isOpening() {
        return this.state == MenuState.OPENING;
    }

    protected final void saveAllPending() {
        // Each queued saveable is started, then the set is emptied so a later call does not start
        // them again.
        this.saveables.forEach(AsyncLifecycle::enableAsync);
        this.clearSaveables();
    }

    public void saveIfNeeded() {
        if (this.hasUnsaved()) {
            saveAllPending();
        }
    }

    public CompletableFuture<TaskResult> openAsync() {
        // The openMenu call runs through the scheduler for the player's entity rather than on the
        // caller's thread.
        return CorePlugin.getScheduler().runForEntity(this.playerData.getPlayer(), () -> this.playerData.openMenu(this), null);
    }

    public void reopen() {
        // Items are refreshed before the asynchronous open is scheduled.
        refreshAll();
        openAsync();
    }

    public abstract void removeItem(int index);

    /**
     * Puts the item in the given slot, replacing whatever was there.
     */
    public abstract void setItem(int slot, T item);

    protected abstract void displayItem(int slot, T item);

    public boolean allowsInteraction() {
        return true;
    }

    public final void openParent() {
        openMenu(parentMenu);
    }

    public final void goBack(int amount) {
        openMenu(getAncestor(amount));
    }

    @NotNull
    public abstract AbstractMenuLoader<?, ?, ?, ?> getLoader();

    protected abstract void addBackItem(@NotNull String prev);

    protected final void addBackButton() {
        // Same label rule as setup: the parent's trimmed title, or the translated "previous" text
        // when there is no parent.
        addBackItem(this.parentMenu == null ? this.getLoader().translate("previous") : this.parentMenu.getTitle().trim());
    }

    protected abstract void initItems();

    protected void setup() {
        // Order is dynamic config items, then extra items, then the back item.
        this.initItems();
        this.addExtraItems();

        if (setBackItem) {
            addBackItem(this.parentMenu == null ? this.getLoader().translate("previous") : this.parentMenu.getTitle().trim());
        }
    }

    protected void handleClick(int slot, T menuItemBase) {
        // REFRESH items refresh the whole menu without consulting isAllowed; other items reach
        // onItemClick only when isAllowed returns true.
        if (menuItemBase.config.type == ItemType.REFRESH) {
            refreshAll();
        } else if (menuItemBase.isAllowed(this)) {
            onItemClick(slot, menuItemBase);
        }
    }

    public void refreshAll() {
        // Unlike rebuild, the item map and inventory are kept and each existing item is
        // re-applied.
        detachItems();
        refreshItems();
    }

    public void rebuild() {
        // Full reset: timed items detached, map and inventory emptied, then setup recreates
        // everything.
        detachItems();
        items.clear();
        clearInventory();
        setup();
    }

    protected abstract void clearInventory();

    protected final void reopenAsync() {
        openAsync();
    }

    protected abstract void addExtraItems();

    @Nullable
    public String[] getPlaceholderKeys() {
        return null;
    }

    public String[] getPlaceholderValues() {
        return null;
    }

    protected void init() {
        this.setup();
    }

    protected void refreshItems() {
        // An item object already seen under an earlier key is applied again without asking
        // isAllowed; iteration follows HashMap order.
        Set<T> done = new HashSet<>();

        items.forEach((key, item) -> {
            boolean b = done.contains(item);

            if (b || item.isAllowed(this)) {
                onItemClick(key, item);
            }

            if (!b) {
                done.add(item);
            }
        });
    }

    private void openMenu(Menu<?, ?, ?, ?> menu) {
        if (menu != null) {
            // Going from a chest inventory to a Bedrock form closes the inventory first and
            // reopens the target 500 ms later through the player's scheduler.
            if (this instanceof ChestMenu && menu instanceof BedrockFormMenu) {
                // close the inventory first and open the form menu after a short delay
                closeForPlayer();
                CorePlugin.getScheduler().runForEntityDelayed(this.playerData.getPlayer(), menu::reopen, null, 500L, TimeUnit.MILLISECONDS);
            } else {
                menu.reopen();
            }
        } else {
            // A null target (no parent, or an ancestor beyond the chain) closes the player's
            // inventory.
            CorePlugin.getInstance().getVersionAdapter().closeInventory(playerData.getPlayer());
        }
    }

    public abstract void onItemClick(int slot, T item);

    protected abstract void detachItems();

    @Nullable
    private Menu<?, ?, ?, ?> getAncestor(int amount) {
        if (this.getParentMenu() == null) {
            return null;
        } else if (amount == 1) {
            return this.getParentMenu();
        }

        Menu<?, ?, ?, ?> menu = this.getParentMenu();

        // The empty body is intended; all stepping happens in the update clause.
        for (int i = 0; i < amount - 1 && menu != null; i++, menu = menu.getParentMenu()) {
        }

        return menu;
    }

}
