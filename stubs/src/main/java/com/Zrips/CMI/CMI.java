// Stand-in for the CMI API (com.Zrips.CMI.CMI): only what the plug-in calls.
package com.Zrips.CMI;

import com.Zrips.CMI.Modules.Holograms.HologramManager;

import org.jetbrains.annotations.NotNull;

/**
 * The CMI plug-in instance.
 */
public class CMI {
    private static final CMI INSTANCE = new CMI();

    private final HologramManager hologramManager = new HologramManager();

    @NotNull
    public static CMI getInstance() {
        return INSTANCE;
    }

    @NotNull
    public HologramManager getHologramManager() {
        return hologramManager;
    }
}
