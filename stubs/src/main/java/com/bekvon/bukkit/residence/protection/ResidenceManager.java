// Stand-in for the Residence API (com.bekvon.bukkit.residence.protection.ResidenceManager): only what the plug-in calls.
package com.bekvon.bukkit.residence.protection;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.World;

public class ResidenceManager {
    private final List<ClaimedResidence> residences = new CopyOnWriteArrayList<>();

    /**
     * Creates a residence between two corners for the owner, the trusted players holding all its
     * flags, as /res create and /res padd do.
     */
    public ClaimedResidence addResidence(UUID owner, World world, int x1, int y1, int z1, int x2, int y2, int z2, UUID... trusted) {
        ClaimedResidence residence = new ClaimedResidence(owner, world, x1, y1, z1, x2, y2, z2, trusted);
        residences.add(residence);
        return residence;
    }

    public ClaimedResidence getByLoc(Location location) {
        if (location == null) {
            return null;
        }
        for (ClaimedResidence residence : residences) {
            if (residence.containsLoc(location)) {
                return residence;
            }
        }
        return null;
    }
}
