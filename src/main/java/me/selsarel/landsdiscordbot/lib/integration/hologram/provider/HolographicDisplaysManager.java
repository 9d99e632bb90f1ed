/*
 * Creates, moves and rebuilds holograms through the HolographicDisplays API. The holograms are
 * owned by the core plugin and tracked in a local map by converted id. Each update fetches or
 * creates the hologram, teleporting it when it already exists. It then clears all lines and
 * appends the optional item line followed by the text lines. Click handlers are supported by
 * attaching one touch handler to every text line.
 */
package me.selsarel.landsdiscordbot.lib.integration.hologram.provider;

import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;
import com.gmail.filoghost.holographicdisplays.api.handler.TouchHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.lib.integration.hologram.HologramManager2;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HolographicDisplaysManager extends HologramManager2 {
    private final Map<String, Hologram> holograms = new HashMap<>();

    public HolographicDisplaysManager() {
        super(true);
    }

    @Override
    public void remove(String id) {
        id = getHologramId(id);
        final Hologram hologram = findHologram(id);

        if (hologram == null) {
            return;
        }

        hologram.delete();
        holograms.remove(id);
    }

    @Override
    public double getHeightOffset(final @Nullable List<String> lines, final ItemStack item) {
        // An item line adds half a block on top of a quarter per text line: 2 lines and an item
        // give 0.5 + 0.5 = 1.0 plus the configured offset.
        return (lines == null ? 0 : (lines.size() * 0.25)) + (item == null ? 0 : 0.5) + CorePlugin.getInstance().getConfiguration().parseDouble("hologram.offset");
    }

    @Override
    public Collection<Location> getLocations() {
        if (holograms.isEmpty()) {
            return Collections.emptyList();
        }

        final Collection<Location> locs = new ArrayList<>();
        for (Hologram hologram : this.holograms.values()) {
            locs.add(hologram.getLocation());
        }

        return locs;
    }

    @Override
    public String getName() {
        return "HolographicDisplays";
    }

    @Override
    public void clearAll() {
        // Deletes every hologram owned by this plugin and empties the local map.
        HologramsAPI.getHolograms(CorePlugin.getInstance().getPlugin()).forEach(Hologram::delete);
        holograms.clear();
    }

    @Override
    public void doUpdateHologram(final String id, final @NotNull Location location, final @NotNull List<String> lines, final @Nullable ItemStack itemStack, final @Nullable Consumer<Player> onClick) {
        final Hologram hologram = this.getOrCreateHologram(id, location, lines, itemStack);

        if (hologram == null) {
            return;
        }

        // Lines are rebuilt from scratch on every update, so the item line always ends up first,
        // above the text.
        hologram.clearLines();

        if (itemStack != null) {
            hologram.appendItemLine(itemStack);
        }

        if (onClick != null) {
            // One handler is shared by all text lines, so touching any text line calls onClick
            // with the touching player; the item line gets no handler.
            final TouchHandler handler = onClick::accept;

            for (final String line : lines) {
                hologram.appendTextLine(line).setTouchHandler(handler);
            }
        } else {
            lines.forEach(hologram::appendTextLine);
        }
    }

    /**
     * Looks only in the local map; an unknown id creates a new hologram at the location and maps
     * it under that id.
     */
    private Hologram getOrCreateHologram(String id, final Location location, final @Nullable List<String> lines, final @Nullable ItemStack item) {
        Hologram hologram = findHologram(id);

        if (hologram != null) {
            hologram.teleport(location);
            return hologram;
        }

        hologram = HologramsAPI.createHologram(CorePlugin.getInstance().getPlugin(), location);
        holograms.put(id, hologram);
        return hologram;
    }

    private @Nullable Hologram findHologram(String id) {
        return holograms.get(id);
    }
}
