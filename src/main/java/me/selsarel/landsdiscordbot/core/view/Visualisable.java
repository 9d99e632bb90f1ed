/*
 * Target area a chunk view renders for: its world, a location containment test, and a sink for
 * chunk coordinates.
 */
package me.selsarel.landsdiscordbot.core.view;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

public interface Visualisable {
    void sendChunks(Collection<int[]> chunks);

    @NotNull
    World getWorld();

    boolean containsLocation(Location location);
}
