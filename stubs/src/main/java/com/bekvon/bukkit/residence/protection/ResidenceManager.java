// Stand-in for the Residence API (com.bekvon.bukkit.residence.protection.ResidenceManager): only what the plug-in calls.
package com.bekvon.bukkit.residence.protection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;

public class ResidenceManager {
    private final List<ClaimedResidence> residences = new CopyOnWriteArrayList<>();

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
