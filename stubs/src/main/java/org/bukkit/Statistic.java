// Stand-in for the Bukkit API (org.bukkit.Statistic): only the statistics the plug-in names.
package org.bukkit;

public enum Statistic {
    PLAY_ONE_MINUTE
}
