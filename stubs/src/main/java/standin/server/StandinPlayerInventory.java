// Stand-in server: a player's own inventory (36 storage slots, armour, off hand) with the held slot.
package standin.server;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.PlayerInventory;

public final class StandinPlayerInventory extends StandinInventory implements PlayerInventory {
    private final HumanEntity owner;

    StandinPlayerInventory(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, InventoryType.PLAYER.getDefaultSize(), null);
        this.owner = owner;
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }
}
