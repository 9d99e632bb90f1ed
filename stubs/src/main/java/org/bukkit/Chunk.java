// Stand-in for the Bukkit API (org.bukkit.Chunk): only what the plug-in calls.
package org.bukkit;

public interface Chunk {
}
