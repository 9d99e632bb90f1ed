// Stand-in for the GriefPrevention API (me.ryanhamshire.GriefPrevention.Claim): only what the plug-in calls.
package me.ryanhamshire.GriefPrevention;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * A claim from the lesser to the greater corner (x and z inclusive), reaching from the lesser
 * corner's height up, with build trust for the builders. The allow checks return null when
 * allowed, else the reason.
 */
public class Claim {
    public final Location lesserBoundaryCorner;
    public final Location greaterBoundaryCorner;
    public UUID ownerID;
    private final Map<UUID, ClaimPermission> permissions = new ConcurrentHashMap<>();

    public Claim(Location lesserBoundaryCorner, Location greaterBoundaryCorner, UUID ownerID, UUID... builders) {
        this.lesserBoundaryCorner = lesserBoundaryCorner;
        this.greaterBoundaryCorner = greaterBoundaryCorner;
        this.ownerID = ownerID;
        for (UUID builder : builders) {
            permissions.put(builder, ClaimPermission.Build);
        }
    }

    public boolean contains(Location location, boolean ignoreHeight) {
        if (location.getWorld() == null || !location.getWorld().equals(lesserBoundaryCorner.getWorld())) {
            return false;
        }
        int x = location.getBlockX();
        int z = location.getBlockZ();
        return x >= lesserBoundaryCorner.getBlockX() && x <= greaterBoundaryCorner.getBlockX()
                && z >= lesserBoundaryCorner.getBlockZ() && z <= greaterBoundaryCorner.getBlockZ()
                && (ignoreHeight || location.getBlockY() >= lesserBoundaryCorner.getBlockY());
    }

    public String allowBuild(Player player, Material material) {
        return check(player, ClaimPermission.Build, "build");
    }

    public String allowBreak(Player player, Material material) {
        return check(player, ClaimPermission.Build, "break blocks");
    }

    public String allowContainers(Player player) {
        return check(player, ClaimPermission.Inventory, "open containers");
    }

    public UUID getOwnerID() {
        return ownerID;
    }

    public String allowAccess(Player player) {
        return check(player, ClaimPermission.Access, "use that");
    }

    private String check(Player player, ClaimPermission needed, String action) {
        UUID uuid = player.getUniqueId();
        // Only the owner and granted trust pass; GriefPrevention also allows public trust and
        // players in ignoreclaims mode.
        if (uuid.equals(ownerID)) {
            return null;
        }
        ClaimPermission granted = permissions.get(uuid);
        // the enum lists the levels from most to least permissive
        if (granted != null && granted.ordinal() <= needed.ordinal()) {
            return null;
        }
        return "You don't have permission to " + action + " here.";
    }
}
