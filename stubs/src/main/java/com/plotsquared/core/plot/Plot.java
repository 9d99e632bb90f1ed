// Stand-in for the PlotSquared API (com.plotsquared.core.plot.Plot): only what the plug-in calls.
package com.plotsquared.core.plot;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.plotsquared.core.location.Location;
import com.plotsquared.core.plot.flag.PlotFlag;

/**
 * A plot of its area from min to max x/z (inclusive) with an owner, trusted players and members;
 * the added players are the trusted ones and the members.
 */
public class Plot {
    private final int minX;
    private final int minZ;
    private final int maxX;
    private final int maxZ;
    private final UUID owner;
    private final Set<UUID> trusted = ConcurrentHashMap.newKeySet();
    private final Set<UUID> members = ConcurrentHashMap.newKeySet();

    public Plot(PlotArea area, UUID owner, int x1, int z1, int x2, int z2, UUID... members) {
        this.owner = owner;
        this.minX = Math.min(x1, x2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxZ = Math.max(z1, z2);
        Collections.addAll(this.members, members);
        area.plots.add(this);
    }

    public boolean contains(Location location) {
        return location.getX() >= minX && location.getX() <= maxX && location.getZ() >= minZ && location.getZ() <= maxZ;
    }

    public UUID getOwner() {
        return owner;
    }

    public boolean isOwner(UUID uuid) {
        return uuid.equals(owner);
    }

    public HashSet<UUID> getTrusted() {
        return new HashSet<>(trusted);
    }

    /**
     * Unlike PlotSquared, this stub does not count the owner as added.
     */
    public boolean isAdded(UUID uuid) {
        return trusted.contains(uuid) || members.contains(uuid);
    }

    public <T> T getFlag(Class<? extends PlotFlag<T>> flagClass) {
        try {
            return flagClass.getDeclaredConstructor().newInstance().getValue();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Flag " + flagClass.getSimpleName() + " has no default", e);
        }
    }
}
