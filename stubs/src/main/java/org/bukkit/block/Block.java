// Stand-in for the Bukkit API (org.bukkit.block.Block): only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    Block getRelative(int modX, int modY, int modZ);

    void setType(Material type);

    World getWorld();

    Location getLocation();
}
