/*
 * Base for paged chest menus that list block positions from a keyed map, optionally only those in
 * one world, and teleport the player on a right click. onPrepare rebuilds the filtered list,
 * getTotalItems and onItem read it by index, and each item's click maps its position back to its
 * map key. Subclasses supply the cost, the extra placeholders, the teleport key and handling of
 * other clicks, plus onChanged, which saveIfNeeded calls once the shared data reports a pending
 * update.
 */
package me.selsarel.landsdiscordbot.gui.teleport;

import java.util.Map;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ChildMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.SlotItem;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.service.error.menu.ItemResponseException;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;

import org.bukkit.World;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TeleportMenu extends ChestMenu {

    protected final TeleportMenuData data;

    public TeleportMenu(@NotNull String id, CachedPlayer playerData, CachedPlayer target, @Nullable World filter, Map<Integer, ? extends BlockPositionImpl> map, String[] p) {
        super(id, playerData, target);
        this.data = new TeleportMenuData(playerData, target, filter, map, p);
    }

    @Override
    protected final void onPrepare() {
        // Final so that subclasses cannot skip the filter; the filtered list is null until this
        // runs, and both getTotalItems and onItem read it.
        this.data.applyFilter();
    }

    @Override
    protected int getTotalItems() {
        return this.data.size();
    }

    protected abstract double getCost();

    @Nullable
    protected abstract String[] getExtraPlaceholders(BlockPositionImpl position);

    protected abstract void handleClick(Integer key, BlockPositionImpl coordinate, InventoryClickEvent event);

    protected final void removeCoordinate(int id) {
        // Only the key map changes here; the filtered list still holds the position until
        // applyFilter runs again.
        this.data.removeKey(id);
    }

    protected abstract void onChanged();

    @Override
    public void saveIfNeeded() {
        if (this.data.needsUpdate()) {
            this.onChanged();
        }
    }

    protected TeleportMenuData.ClickResult handleOtherClick(Integer key, BlockPositionImpl coordinate, ClickType clickType) {
        return new TeleportMenuData.ClickResult(false, false);
    }

    // get an enum which got used when requesting a teleport.
    protected abstract Enum<?> getTeleportKey();

    @Override
    protected void onItem(int slot, int index) {
        // The index points into the filtered list, not at a map key, so the key is recovered below
        // by value.
        BlockPositionImpl coordinate = this.data.filtered.get(index);

        // Extra placeholders may be null, in which case only the world and the three coordinates
        // are filled in.
        SlotItem.create(this, "object", slot, null, this.data.placeholders, () -> this.data.buildPlaceholders(coordinate, getExtraPlaceholders(coordinate)), null, null,
                e -> {
                    // The key is looked up by equality at click time; if the position was removed
                    // after the item was built, no key is found and the click does nothing.
                    Integer integer = null;

                    for (Map.Entry<Integer, ? extends BlockPositionImpl> entry : this.data.positions.entrySet()) {
                        if (entry.getValue().equals(coordinate)) {
                            integer = entry.getKey();
                            break;
                        }
                    }

                    if (integer != null) {
                        // right click teleports; other clicks are passed to the subclass
                        if (e.getClick() == ClickType.RIGHT) {
                            // On failure the clicked slot is replaced by a child item naming the
                            // missing permission or the cost, and on success the menu closes.
                            switch (TeleportMenuData.teleport(getTeleportKey(), this.playerData, coordinate, getCost())) {
                                case FAILURE_PERMISSION:
                                    ChildMenuItem.create(this, "failure_permission", slot,
                                            new String[]{"{permission}"},
                                            () -> new String[]{CorePlugin.getInstance().getPermPrefix() + ".teleport"},
                                            null, null);
                                    break;
                                case FAILURE_COST:
                                    ChildMenuItem.create(this, "failure_cost", slot,
                                            new String[]{"{cost}"},
                                            () -> new String[]{String.valueOf(getCost())},
                                            null, null);
                                    break;
                                case SUCCESS:
                                    closeForPlayer();
                                    break;
                                default:
                                    throw new ItemResponseException();
                            }
                        } else {
                            // A subclass can claim the click through handleOtherClick and choose
                            // whether to refresh; unclaimed clicks fall through to handleClick,
                            // and the default implementation claims none.
                            TeleportMenuData.ClickResult result = handleOtherClick(integer, coordinate, e.getClick());

                            if (result.handled) {
                                return result.refresh;
                            }

                            handleClick(integer, coordinate, e);
                        }
                    }


                    // Right clicks and clicks passed on to handleClick return false.
                    return false;
                });
    }

}
