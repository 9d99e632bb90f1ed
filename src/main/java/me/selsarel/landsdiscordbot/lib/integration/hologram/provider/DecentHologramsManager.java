/*
 * Creates, moves and removes holograms through DecentHolograms' DHAPI, which looks them up by the
 * converted id itself. A local map records the ones created here for getLocations. Click handlers
 * are not supported, so onClick and the item stack are ignored on update.
 */
package me.selsarel.landsdiscordbot.lib.integration.hologram.provider;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;

import java.util.ArrayList;
import java.util.Collection;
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

public class DecentHologramsManager extends HologramManager2 {
    /**
     * Filled only on creation; lookups go through DHAPI by name instead.
     */
    private final Map<String, Hologram> holograms = new HashMap<>();

    public DecentHologramsManager() {
        super(false);
    }

    @Override
    public void remove(String id) {
        id = getHologramId(id);
        final Hologram hologram = findHologram(id);

        if (hologram == null) {
            return;
        }

        // The map entry is dropped before the hologram is deleted, and both happen only when DHAPI
        // knows the id.
        holograms.remove(id);
        hologram.delete();
    }

    @Override
    public double getHeightOffset(@Nullable List<String> lines, ItemStack item) {
        // Same quarter-block-per-line rule as the other providers: 2 lines give 0.5 plus the
        // configured offset.
        return (lines == null ? 0 : lines.size() * 0.25) + CorePlugin.getInstance().getConfiguration().parseDouble("hologram.offset");
    }

    @Override
    public Collection<Location> getLocations() {
        Collection<Location> locations = new ArrayList<>();

        for (Hologram hologram : this.holograms.values()) {
            locations.add(hologram.getLocation());
        }

        return locations;
    }

    @Override
    public String getName() {
        return "DecentHolograms";
    }

    @Override
    public void clearAll() {
    }

    @Override
    protected void doUpdateHologram(String id, final @NotNull Location location, final @NotNull List<String> lines, final @Nullable ItemStack itemStack, final @Nullable Consumer<Player> onClick) {
        Hologram hologram = findHologram(id);

        if (hologram != null) {
            hologram.setLocation(location);
            DHAPI.setHologramLines(hologram, lines);
        } else {
            hologram = DHAPI.createHologram(id, location, false, lines);
            // New holograms always turn to face the viewer; existing ones only get a new location
            // and line set.
            hologram.setAlwaysFacePlayer(true);
            holograms.put(id, hologram);
        }
    }

    private @Nullable Hologram findHologram(String id) {
        return DHAPI.getHologram(id);
    }
}
