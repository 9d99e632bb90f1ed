// Stand-in for the Towny API (com.palmergames.bukkit.towny.object.TownBlock): only what the plug-in calls.
package com.palmergames.bukkit.towny.object;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;

public class TownBlock {
    private final WorldCoord coord;
    private final Town town;

    public TownBlock(WorldCoord coord, Town town) {
        this.coord = coord;
        this.town = town;
    }

    public Town getTown() throws NotRegisteredException {
        if (town == null) {
            throw new NotRegisteredException("The town block " + coord + " has no town.");
        }
        return town;
    }
}
