package me.selsarel.landsdiscordbot.util;

import me.selsarel.landsdiscordbot.core.CorePlugin;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MaterialUtils {

    private MaterialUtils() {

    }

    /**
     * Looks up a material by name, ignoring case and an optional "minecraft:" namespace.
     *
     * @param name    material name
     * @param log     whether an unknown name is logged
     * @param context shown in the log message, for example the config entry
     * @return the material, or null if the name is unknown
     */
    @Nullable
    public static Material parseMaterial(@NotNull String name, boolean log, @Nullable String context) {
        // matchMaterial ignores case and the "minecraft:" prefix and returns null when nothing
        // matches. The warning shows the name untrimmed.
        Material material = Material.matchMaterial(name.trim());

        if (material == null && log) {
            CorePlugin.logWarning("Invalid material: " + name + (context == null ? "" : " (" + context + ")"));
        }

        return material;
    }
}
