/*
 * Creates, moves and removes holograms through CMI's hologram manager, keeping each created
 * hologram in a local map by its converted id so later updates and removals find it. An update on
 * a known id moves the hologram, replaces its lines and refreshes it. An unknown id builds a new
 * hologram and adds it to both CMI and the map. Click handlers are supported.
 */
package me.selsarel.landsdiscordbot.lib.integration.hologram.provider;

import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Containers.CMIInteractType;
import com.Zrips.CMI.Modules.Holograms.CMIHologram;
import com.Zrips.CMI.Modules.Holograms.HologramManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.lib.integration.hologram.HologramManager2;
import me.selsarel.landsdiscordbot.util.TextUtil;

import net.Zrips.CMILib.Container.CMILocation;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CMIHologramManager extends HologramManager2 {
    private final HologramManager hologramManager;
    /**
     * Only holograms created here are tracked; getLocations and lookups read from this map.
     */
    private final Map<String, CMIHologram> holograms = new HashMap<>();

    public CMIHologramManager() {
        super(true);
        this.hologramManager = CMI.getInstance().getHologramManager();
    }

    @Override
    public void remove(String id) {
        id = getHologramId(id);
        final CMIHologram hologram = findHologram(id);

        if (hologram == null) {
            return;
        }

        this.hologramManager.removeHolo(hologram);
        holograms.remove(id);
    }

    @Override
    public double getHeightOffset(final @Nullable List<String> lines, final ItemStack item) {
        // Each line adds a quarter block: 4 lines give 1.0 plus the configured hologram.offset. A
        // null list adds nothing, and the item is not counted.
        return (lines == null ? 0 : (lines.size() * 0.25)) + CorePlugin.getInstance().getConfiguration().parseDouble("hologram.offset");
    }

    @Override
    public Collection<Location> getLocations() {
        if (holograms.isEmpty()) {
            return Collections.emptyList();
        }

        final Collection<Location> locs = new ArrayList<>();
        for (CMIHologram hologram : this.holograms.values()) {
            locs.add(hologram.getLocation().getBukkitLoc());
        }

        return locs;
    }

    @Override
    public String getName() {
        return "CMI";
    }

    @Override
    public void clearAll() {
    }

    @Override
    public void doUpdateHologram(String id, final @NotNull Location location, final @NotNull List<String> lines, final @Nullable ItemStack itemStack, Consumer<Player> onClick) {
        CMIHologram hologram = findHologram(id);

        if (hologram != null) {
            hologram.setLoc(location);
            hologram.setLines(lines);
            hologram.refresh();
        } else {
            hologram = new CMIHologram(id, new CMILocation(location)) {
                // Forwards every CMI interaction to the caller's handler, whatever its interaction
                // type.
                public void handleInteraction(final Player player, CMIInteractType cmiInteractType) {
                    onClick.accept(player);
                }
            };

            // Enabled only when the version adapter reports a minor version of at least 7.
            if (CorePlugin.getInstance().getVersionAdapter().getVersion().getMinor() >= 7) {
                hologram.setNewDisplayMethod(true);
            }

            hologram.setInteractable(onClick != null);
            hologram.setShowRange(16);
            // A new hologram is registered with CMI and the local map before its lines are set,
            // then update is called; an existing hologram uses refresh instead.
            this.hologramManager.addHologram(hologram);
            holograms.put(id, hologram);
            hologram.setLines(lines);
            hologram.update();
        }
    }

    private @Nullable CMIHologram findHologram(String id) {
        return holograms.get(TextUtil.toLower(id));
    }
}
