// Stand-in for the DecentHolograms API (eu.decentsoftware.holograms.api.holograms.Hologram): only what the plug-in calls.
package eu.decentsoftware.holograms.api.holograms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named hologram with text lines at a location, registered globally by name.
 */
public class Hologram {
    private static final Map<String, Hologram> REGISTRY = new ConcurrentHashMap<>();

    private final String name;
    private Location location;
    private final List<String> lines = new ArrayList<>();
    private boolean alwaysFacePlayer;

    /**
     * Creates and registers the hologram.
     *
     * @throws IllegalArgumentException when a hologram with the name exists
     */
    public Hologram(@NotNull String name, @NotNull Location location, boolean saveToFile) {
        this.name = name;
        this.location = location.clone();
        if (REGISTRY.putIfAbsent(name, this) != null) {
            throw new IllegalArgumentException("Hologram with name " + name + " already exists");
        }
    }

    @Nullable
    public static Hologram getCachedHologram(@NotNull String name) {
        return REGISTRY.get(name);
    }

    @NotNull
    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(@NotNull Location location) {
        this.location = location.clone();
    }

    @NotNull
    public synchronized List<String> getLines() {
        return Collections.unmodifiableList(new ArrayList<>(lines));
    }

    public synchronized void setLines(@NotNull List<String> lines) {
        this.lines.clear();
        this.lines.addAll(lines);
    }

    public void setAlwaysFacePlayer(boolean alwaysFacePlayer) {
        this.alwaysFacePlayer = alwaysFacePlayer;
    }

    /**
     * Removes the hologram from the registry.
     */
    public void delete() {
        // Only unregisters; DecentHolograms also hides the hologram from players.
        REGISTRY.remove(name, this);
    }
}
