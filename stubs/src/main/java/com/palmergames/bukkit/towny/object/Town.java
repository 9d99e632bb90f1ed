// Stand-in for the Towny API (com.palmergames.bukkit.towny.object.Town): only what the plug-in calls.
package com.palmergames.bukkit.towny.object;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A town with its mayor and residents; the mayor is a resident.
 */
public class Town {
    private final Resident mayor;
    private final Set<Resident> residents = ConcurrentHashMap.newKeySet();

    public Town(Resident mayor, Resident... residents) {
        this.mayor = mayor;
        this.residents.add(mayor);
        Collections.addAll(this.residents, residents);
    }

    public Resident getMayor() {
        return mayor;
    }

    public boolean hasResident(Resident resident) {
        return resident != null && residents.contains(resident);
    }
}
