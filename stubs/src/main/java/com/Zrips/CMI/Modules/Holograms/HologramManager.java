// Stand-in for the CMI API (com.Zrips.CMI.Modules.Holograms.HologramManager): only what the plug-in calls.
package com.Zrips.CMI.Modules.Holograms;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.Zrips.CMI.Containers.CMIInteractType;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * CMI's holograms by name.
 */
public class HologramManager {
    private final Map<String, CMIHologram> holograms = new ConcurrentHashMap<>();

    public void addHologram(@NotNull CMIHologram hologram) {
        holograms.put(hologram.getName(), hologram);
    }

    public void removeHolo(@NotNull CMIHologram hologram) {
        holograms.remove(hologram.getName(), hologram);
    }

    /**
     * Passes a player's click on the named hologram to it when it is interactable; false otherwise.
     */
    public boolean interact(@NotNull Player player, @NotNull String name, @NotNull CMIInteractType type) {
        CMIHologram hologram = holograms.get(name);
        if (hologram == null || !hologram.isInteractable()) {
            return false;
        }
        hologram.handleInteraction(player, type);
        return true;
    }
}
