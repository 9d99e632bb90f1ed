// Stand-in for the Towny API (com.palmergames.bukkit.towny.object.Town): only what the plug-in calls.
package com.palmergames.bukkit.towny.object;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A town with its mayor and residents; the mayor is a resident.
 */
public class Town {
    private final Resident mayor;
    private final Set<Resident> residents = ConcurrentHashMap.newKeySet();

    public Town(Resident mayor) {
        this.mayor = mayor;
        residents.add(mayor);
    }

    public Resident getMayor() {
        return mayor;
    }

    public boolean hasResident(Resident resident) {
        return resident != null && residents.contains(resident);
    }
}
