// Stand-in for the WorldEdit API (com.sk89q.worldedit.util.Location): a block position in a world.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.math.BlockVector3;

public class Location {
    private final org.bukkit.World world;
    private final BlockVector3 position;

    public Location(org.bukkit.World world, BlockVector3 position) {
        this.world = world;
        this.position = position;
    }

    public org.bukkit.World getWorld() {
        return world;
    }

    public BlockVector3 toBlockPoint() {
        return position;
    }
}
