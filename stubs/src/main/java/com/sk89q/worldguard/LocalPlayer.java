// Stand-in for the WorldGuard API (com.sk89q.worldguard.LocalPlayer): only what the plug-in calls.
package com.sk89q.worldguard;

import java.util.UUID;

import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import org.bukkit.entity.Player;

public class LocalPlayer implements RegionAssociable {
    private final UUID uniqueId;
    private final org.bukkit.World world;
    private final Player player;

    /**
     * @param player the online player, null for an offline one (no world, no permissions)
     */
    public LocalPlayer(UUID uniqueId, org.bukkit.World world, Player player) {
        this.uniqueId = uniqueId;
        this.world = world;
        this.player = player;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public org.bukkit.World getWorld() {
        return world;
    }

    public boolean hasPermission(String permission) {
        return player != null && player.hasPermission(permission);
    }

    @Override
    public boolean isMemberOf(ProtectedRegion region) {
        return region.isMember(this) || region.isOwner(this);
    }
}
