// Stand-in for the WorldGuard API (com.sk89q.worldguard.session.SessionManager): only what the plug-in calls.
package com.sk89q.worldguard.session;

import com.sk89q.worldguard.LocalPlayer;

public class SessionManager {
    /**
     * A player bypasses region protection in a world with the permission worldguard.region.bypass.<world>.
     */
    public boolean hasBypass(LocalPlayer player, org.bukkit.World world) {
        return world != null && player.hasPermission("worldguard.region.bypass." + world.getName());
    }
}
