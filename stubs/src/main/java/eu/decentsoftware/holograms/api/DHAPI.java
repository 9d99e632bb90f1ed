// Stand-in for the DecentHolograms API (eu.decentsoftware.holograms.api.DHAPI): only what the plug-in calls.
package eu.decentsoftware.holograms.api;

import java.util.List;

import eu.decentsoftware.holograms.api.holograms.Hologram;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static access to holograms by name.
 */
public final class DHAPI {

    private DHAPI() {
    }

    /**
     * @throws IllegalArgumentException when a hologram with the name exists
     */
    @NotNull
    public static Hologram createHologram(@NotNull String name, @NotNull Location location, boolean saveToFile, @NotNull List<String> lines) {
        // saveToFile is ignored; DecentHolograms writes such holograms to file.
        Hologram hologram = new Hologram(name, location, saveToFile);
        hologram.setLines(lines);
        return hologram;
    }

    @Nullable
    public static Hologram getHologram(@NotNull String name) {
        return Hologram.getCachedHologram(name);
    }

    public static void setHologramLines(@NotNull Hologram hologram, @NotNull List<String> lines) {
        hologram.setLines(lines);
    }
}
