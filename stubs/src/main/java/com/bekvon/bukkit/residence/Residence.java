// Stand-in for the Residence API (com.bekvon.bukkit.residence.Residence): only what the plug-in calls.
package com.bekvon.bukkit.residence;

import com.bekvon.bukkit.residence.protection.ResidenceManager;

public class Residence {
    private static final Residence INSTANCE = new Residence();

    private final ResidenceManager residenceManager = new ResidenceManager();

    public static Residence getInstance() {
        return INSTANCE;
    }

    public ResidenceManager getResidenceManager() {
        return residenceManager;
    }
}
