// Stand-in for the Residence API (com.bekvon.bukkit.residence.protection.ClaimedResidence): only what the plug-in calls.
package com.bekvon.bukkit.residence.protection;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * A residence spanning two corners (inclusive) in one world, with its owner and trusted players.
 */
public class ClaimedResidence {
    private final UUID ownerUUID;
    private final World world;
    /**
     * One cuboid per residence in this stub, unlike Residence, where a residence can hold several
     * areas and containsLoc checks each of them.
     */
    private final int minX, minY, minZ, maxX, maxY, maxZ;
    private final ResidencePermissions permissions;

    public ClaimedResidence(UUID ownerUUID, World world, int x1, int y1, int z1, int x2, int y2, int z2, UUID... trusted) {
        this.ownerUUID = ownerUUID;
        this.world = world;
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
        this.permissions = new ResidencePermissions(ownerUUID, trusted);
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public ResidencePermissions getPermissions() {
        return permissions;
    }

    public boolean containsLoc(Location location) {
        return location.getWorld() != null && location.getWorld().equals(world)
                && location.getBlockX() >= minX && location.getBlockX() <= maxX
                && location.getBlockY() >= minY && location.getBlockY() <= maxY
                && location.getBlockZ() >= minZ && location.getBlockZ() <= maxZ;
    }

    /**
     * The online players standing inside the residence now.
     */
    public List<Player> getPlayersInResidence() {
        return Bukkit.getOnlinePlayers().stream().filter(player -> containsLoc(player.getLocation())).collect(Collectors.toList());
    }
}
