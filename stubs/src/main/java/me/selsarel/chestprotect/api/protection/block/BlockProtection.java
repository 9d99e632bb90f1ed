// Stand-in for the chest protection plug-in's API (me.selsarel.chestprotect.api.protection.block.BlockProtection): only what the plug-in calls.
package me.selsarel.chestprotect.api.protection.block;

import java.util.UUID;

import me.selsarel.chestprotect.api.ChestProtectAPI;
import me.selsarel.chestprotect.api.events.protection.ProtectionDeletedEvent;
import me.selsarel.chestprotect.api.player.ProtectPlayer;
import me.selsarel.chestprotect.api.protection.Protection;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A protection of one block.
 */
public class BlockProtection extends Protection {
    private final Location location;

    public BlockProtection(@NotNull Location location, @NotNull UUID owner) {
        super(owner);
        this.location = location.clone();
    }

    @NotNull
    public Location getLocation() {
        return location.clone();
    }

    @Override
    @NotNull
    protected String getDefaultName() {
        return location.getBlock().getType().name();
    }

    /**
     * Removes the protection and announces it with a ProtectionDeletedEvent.
     *
     * @param player     who deletes it, null when no player does
     * @param breakBlock whether the protected block is broken as well
     */
    public void delete(@Nullable ProtectPlayer player, boolean breakBlock) {
        if (!ChestProtectAPI.getInstance().removeBlockProtection(this)) {
            return;
        }
        if (breakBlock) {
            location.getBlock().setType(Material.AIR);
        }
        Bukkit.getPluginManager().callEvent(new ProtectionDeletedEvent(this, player));
    }
}
