// Stand-in for the WorldEdit API (com.sk89q.worldedit.bukkit.BukkitAdapter): only what the plug-in calls.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.math.BlockVector3;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    /**
     * Floors coordinates; WorldEdit keeps them exact.
     */
    public static com.sk89q.worldedit.util.Location adapt(org.bukkit.Location location) {
        return new com.sk89q.worldedit.util.Location(location.getWorld(),
                BlockVector3.at(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
    }
}
