// Stand-in for the CMI API (net.Zrips.CMILib.Container.CMILocation): only what the plug-in calls.
package net.Zrips.CMILib.Container;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

/**
 * A location as CMI keeps it.
 */
public class CMILocation {
    private final Location location;

    public CMILocation(@NotNull Location location) {
        this.location = location.clone();
    }

    @NotNull
    public Location getBukkitLoc() {
        return location.clone();
    }
}
