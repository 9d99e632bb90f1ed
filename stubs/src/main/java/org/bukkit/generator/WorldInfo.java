// Stand-in for the Bukkit API (org.bukkit.generator.WorldInfo): only what the plug-in calls.
package org.bukkit.generator;

public interface WorldInfo {
    String getName();

    int getMinHeight();

    int getMaxHeight();
}
