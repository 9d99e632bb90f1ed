// Stand-in for the CMI API (com.Zrips.CMI.Modules.Holograms.CMIHologram): only what the plug-in calls.
package com.Zrips.CMI.Modules.Holograms;

import java.util.ArrayList;
import java.util.List;

import com.Zrips.CMI.Containers.CMIInteractType;

import net.Zrips.CMILib.Container.CMILocation;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * A named hologram. Changes to its lines and location are shown to players once update or refresh
 * is called.
 */
public class CMIHologram {
    private final String name;
    private CMILocation location;
    private final List<String> lines = new ArrayList<>();
    private CMILocation shownLocation;
    private final List<String> shownLines = new ArrayList<>();
    private boolean newDisplayMethod;
    private boolean interactable;
    private int showRange;

    public CMIHologram(@NotNull String name, @NotNull CMILocation location) {
        this.name = name;
        this.location = location;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public CMILocation getLocation() {
        return location;
    }

    public void setLoc(@NotNull Location location) {
        this.location = new CMILocation(location);
    }

    public synchronized void setLines(@NotNull List<String> lines) {
        this.lines.clear();
        this.lines.addAll(lines);
    }

    public void setNewDisplayMethod(boolean newDisplayMethod) {
        this.newDisplayMethod = newDisplayMethod;
    }

    public void setInteractable(boolean interactable) {
        this.interactable = interactable;
    }

    public boolean isInteractable() {
        return interactable;
    }

    public void setShowRange(int showRange) {
        this.showRange = showRange;
    }

    /**
     * Shows the current lines at the current location.
     */
    public synchronized void update() {
        // This stub only copies the lines and location into fields and shows nothing, unlike CMI,
        // which displays the hologram to players.
        shownLocation = location;
        shownLines.clear();
        shownLines.addAll(lines);
    }

    /**
     * Shows the hologram again after its location or lines changed.
     */
    public void refresh() {
        update();
    }

    /**
     * Called when a player clicks the hologram while it is interactable.
     */
    public void handleInteraction(Player player, CMIInteractType type) {
    }
}
