// Stand-in for the WorldGuard API (com.sk89q.worldguard.bukkit.WorldGuardPlugin): only what the plug-in calls.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class WorldGuardPlugin {
    private static final WorldGuardPlugin INSTANCE = new WorldGuardPlugin();

    private WorldGuardPlugin() {
    }

    public static WorldGuardPlugin inst() {
        return INSTANCE;
    }

    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer(player.getUniqueId(), player.getWorld(), player);
    }

    public LocalPlayer wrapOfflinePlayer(OfflinePlayer player) {
        Player online = player.getPlayer();
        return online != null ? wrapPlayer(online) : new LocalPlayer(player.getUniqueId(), null, null);
    }
}
