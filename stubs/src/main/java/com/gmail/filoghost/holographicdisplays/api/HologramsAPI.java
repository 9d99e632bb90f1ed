// Stand-in for the HolographicDisplays API (com.gmail.filoghost.holographicdisplays.api.HologramsAPI): only what the plug-in calls.
package com.gmail.filoghost.holographicdisplays.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Creates holograms and lists them by owning plug-in.
 */
public final class HologramsAPI {
    private static final List<Hologram> HOLOGRAMS = new CopyOnWriteArrayList<>();

    private HologramsAPI() {
    }

    @NotNull
    public static Hologram createHologram(@NotNull Plugin plugin, @NotNull Location location) {
        Hologram hologram = new Hologram(plugin, location);
        HOLOGRAMS.add(hologram);
        return hologram;
    }

    /**
     * A copy of the plug-in's holograms, so callers may delete while iterating.
     */
    @NotNull
    public static Collection<Hologram> getHolograms(@NotNull Plugin plugin) {
        Collection<Hologram> owned = new ArrayList<>();
        for (Hologram hologram : HOLOGRAMS) {
            if (hologram.getOwner().equals(plugin)) {
                owned.add(hologram);
            }
        }
        return owned;
    }

    static void unregister(@NotNull Hologram hologram) {
        HOLOGRAMS.remove(hologram);
    }
}
