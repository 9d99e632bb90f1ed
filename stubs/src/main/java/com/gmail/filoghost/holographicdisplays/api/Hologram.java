// Stand-in for the HolographicDisplays API (com.gmail.filoghost.holographicdisplays.api.Hologram): only what the plug-in calls.
package com.gmail.filoghost.holographicdisplays.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.gmail.filoghost.holographicdisplays.api.line.HologramLine;
import com.gmail.filoghost.holographicdisplays.api.line.ItemLine;
import com.gmail.filoghost.holographicdisplays.api.line.TextLine;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * A hologram owned by a plug-in: lines stacked at a location.
 */
public class Hologram {
    private final Plugin owner;
    private Location location;
    private final List<HologramLine> lines = new ArrayList<>();

    Hologram(@NotNull Plugin owner, @NotNull Location location) {
        this.owner = owner;
        this.location = location.clone();
    }

    @NotNull
    Plugin getOwner() {
        return owner;
    }

    @NotNull
    public Location getLocation() {
        return location.clone();
    }

    /**
     * Only the stored location changes here, unlike HolographicDisplays, which also moves the
     * hologram's lines for the players who see it.
     */
    public void teleport(@NotNull Location location) {
        this.location = location.clone();
    }

    @NotNull
    public synchronized TextLine appendTextLine(@NotNull String text) {
        TextLine line = new TextLine(text);
        lines.add(line);
        return line;
    }

    @NotNull
    public synchronized ItemLine appendItemLine(@NotNull ItemStack itemStack) {
        ItemLine line = new ItemLine(itemStack);
        lines.add(line);
        return line;
    }

    public synchronized void clearLines() {
        lines.clear();
    }

    @NotNull
    public synchronized List<HologramLine> getLines() {
        return Collections.unmodifiableList(new ArrayList<>(lines));
    }

    /**
     * Removes the hologram and its lines; it is no longer listed for its plug-in.
     */
    public void delete() {
        clearLines();
        HologramsAPI.unregister(this);
    }
}
