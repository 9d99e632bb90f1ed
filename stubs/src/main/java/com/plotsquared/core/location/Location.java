// Stand-in for the PlotSquared API (com.plotsquared.core.location.Location): only what the plug-in calls.
package com.plotsquared.core.location;

import com.sk89q.worldedit.math.BlockVector3;

public final class Location {
    private final String world;
    private final BlockVector3 position;
    private Location(String world, BlockVector3 position) {
        this.world = world;
        this.position = position;
    }

    /**
     * Yaw and pitch are dropped in this stub; PlotSquared's Location keeps them.
     */
    public static Location at(String world, BlockVector3 position, float yaw, float pitch) {
        return new Location(world, position);
    }

    public String getWorldName() {
        return world;
    }

    public int getX() {
        return position.getX();
    }

    public int getZ() {
        return position.getZ();
    }
}
