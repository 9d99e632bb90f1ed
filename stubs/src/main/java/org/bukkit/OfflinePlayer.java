// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer): only what the plug-in calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.profile.PlayerProfile;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    boolean hasPlayedBefore();

    Player getPlayer();

    PlayerProfile getPlayerProfile();

    long getLastPlayed();

    int getStatistic(Statistic statistic);
}
