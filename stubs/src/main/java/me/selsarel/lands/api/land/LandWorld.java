// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.land.LandWorld): a world the land-claim plug-in is enabled in.
package me.selsarel.lands.api.land;

import org.bukkit.World;

public class LandWorld {
    private final World world;

    public LandWorld(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
