// Stand-in server: what a player has open - a top inventory over the player's own inventory.
package standin.server;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public final class StandinInventoryView implements InventoryView {
    private final StandinPlayer player;
    private final Inventory top;
    private String title;

    StandinInventoryView(StandinPlayer player, Inventory top, String title) {
        this.player = player;
        this.top = top;
        this.title = title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Stored only; the real server retitles the open window.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }
}
