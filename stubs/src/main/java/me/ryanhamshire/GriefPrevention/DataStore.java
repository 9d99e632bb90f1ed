// Stand-in for the GriefPrevention API (me.ryanhamshire.GriefPrevention.DataStore): only what the plug-in calls.
package me.ryanhamshire.GriefPrevention;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.World;

public class DataStore {
    private final List<Claim> claims = new CopyOnWriteArrayList<>();

    /**
     * Claims the area between two x/z corners (inclusive) from height y up for the owner and
     * gives each builder build trust, as the claim tool and /trust do.
     */
    public Claim createClaim(World world, int x1, int z1, int x2, int z2, int y, UUID ownerID, UUID... builders) {
        // Overlaps are accepted here; GriefPrevention refuses a claim overlapping another.
        Claim claim = new Claim(new Location(world, Math.min(x1, x2), y, Math.min(z1, z2)),
                new Location(world, Math.max(x1, x2), y, Math.max(z1, z2)), ownerID, builders);
        claims.add(claim);
        return claim;
    }

    /**
     * The claim containing the location; cachedClaim is tried first.
     */
    public Claim getClaimAt(Location location, boolean ignoreHeight, Claim cachedClaim) {
        if (cachedClaim != null && cachedClaim.contains(location, ignoreHeight)) {
            return cachedClaim;
        }
        for (Claim claim : claims) {
            if (claim.contains(location, ignoreHeight)) {
                return claim;
            }
        }
        return null;
    }
}
