// Stand-in for the Bukkit API (org.bukkit.generator.WorldInfo): only what the plug-in calls.
package org.bukkit.generator;

import java.util.UUID;

public interface WorldInfo {
    String getName();

    UUID getUID();

    int getMinHeight();

    int getMaxHeight();
}
