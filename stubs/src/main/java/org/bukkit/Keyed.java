// Stand-in for the Bukkit API (org.bukkit.Keyed): only what the plug-in calls.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
