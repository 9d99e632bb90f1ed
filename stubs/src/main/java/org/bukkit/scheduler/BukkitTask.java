// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitTask): a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {

    Plugin getOwner();

    boolean isSync();

    boolean isCancelled();

    void cancel();
}
