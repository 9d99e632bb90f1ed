package me.selsarel.landsdiscordbot.menu.paged;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.menu.base.Menu;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.Nullable;

/**
 * Hands inventory clicks and closes to the chest menu the player has open. Clicks are always
 * cancelled while a chest menu is open, so no item can be taken out of or put into the menu.
 */
public class ChestMenuListener implements Listener {

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Only the top inventory is compared, so a click in the player's own inventory below still
        // counts while the menu is open.
        ChestMenu menu = getOpenChestMenu(player, e.getView().getTopInventory());

        if (menu == null) {
            return;
        }

        // Cancelled before the menu sees the click, so the click stays blocked whatever the menu
        // handler does.
        e.setCancelled(true);

        // Clicks outside the window have no clicked inventory.
        if (e.getClickedInventory() != null) {
            menu.onInventoryClick(e);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player player)) {
            return;
        }

        // The closed inventory must be the menu's own, so closing any other inventory leaves the
        // open menu recorded.
        if (getOpenChestMenu(player, e.getInventory()) != null) {
            CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(player).closeMenu();
        }
    }

    /**
     * The chest menu the player has open, if the given inventory is the one it shows.
     */
    @Nullable
    private static ChestMenu getOpenChestMenu(Player player, Inventory inventory) {
        CachedPlayer playerData = CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(player);

        // Without cached data there is no open menu, and the event is left alone.
        if (playerData == null) {
            return null;
        }

        Menu<?, ?, ?, ?> menu = playerData.getOpenMenu();

        // This is an identity check: the event's inventory must be the very instance the menu
        // shows.
        if (menu instanceof ChestMenu chestMenu && chestMenu.getInventory() == inventory) {
            return chestMenu;
        }

        return null;
    }
}
