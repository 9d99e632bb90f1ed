/*
 * Base for hologram integrations. Callers pass short ids, and the shared update path turns each id
 * into a plugin-scoped name before handing it to the provider's doUpdateHologram. Subclasses keep
 * their own hologram maps and apply the same id conversion in remove, so callers use the raw id
 * for both update and remove. supportsClickable tells callers whether the provider honours click
 * handlers.
 */
package me.selsarel.landsdiscordbot.lib.integration.hologram;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HologramManager2 {
    public final boolean supportsClickable;

    public HologramManager2(final boolean supportsClickable) {
        this.supportsClickable = supportsClickable;
    }

    public abstract void remove(String id);

    public abstract double getHeightOffset(final @Nullable List<String> lines, final ItemStack item);

    public abstract Collection<Location> getLocations();

    public abstract String getName();

    public abstract void clearAll();

    public void logRegistered() {
        CorePlugin.logInfo("[Integrations] Successfully integrated " + getName() + " as hologram manager.");
    }

    public void updateHologram(String id, final @NotNull Location location, final @NotNull List<String> lines, final @Nullable ItemStack itemStack) {
        updateHologram(id, location, lines, itemStack, null);
    }

    public void updateHologram(String id, final @NotNull Location location, final @NotNull List<String> lines, final @Nullable ItemStack itemStack, final @Nullable Consumer<Player> onClick) {
        id = getHologramId(id);

        // A failure in the provider is logged with the converted id and not rethrown, so one
        // broken hologram does not stop the caller.
        try {
            doUpdateHologram(id, location, lines, itemStack, onClick);
        } catch (Throwable e) {
            CorePlugin.logError("Failed to update hologram. Plugin: " + getName() + " Hologram ID: " + id, e);
        }
    }

    protected final String getHologramId(String in) {
        // With permission prefix P and id "Spawn" the name becomes "P_spawn"; lower-casing makes
        // ids that differ only in case refer to the same hologram.
        return CorePlugin.getInstance().getPermPrefix() + "_" + TextUtil.toLower(in);
    }

    /**
     * Called every time the plugin tries to update the hologram
     */
    protected abstract void doUpdateHologram(String id, final @NotNull Location location, final @NotNull List<String> lines, final @Nullable ItemStack itemStack, final @Nullable Consumer<Player> onClick);
}
