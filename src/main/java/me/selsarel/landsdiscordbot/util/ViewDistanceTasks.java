/*
 * Schedules one chunk refresh after a random delay and exposes view-distance values read from the
 * server when the class loads.
 */
package me.selsarel.landsdiscordbot.util;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.core.CorePlugin;

import org.bukkit.Bukkit;

public class ViewDistanceTasks {
    public static final int viewDistance = Bukkit.getServer().getViewDistance();
    public static final int maxDistance = 63;
    public static final int intervalSeconds = 30;
    /**
     * This is the view distance plus two chunks, in blocks, so a distance of 10 gives 192.
     */
    public static final int viewRange = (Bukkit.getServer().getViewDistance() + 2) * 16;

    public static void scheduleChunkRefresh() {
        CorePlugin.getScheduler().runTaskDelayed(() -> {
            try {
                ChunkRefresher.refresh();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }, 60L * new Random().nextInt(3), TimeUnit.SECONDS);
    }
}
