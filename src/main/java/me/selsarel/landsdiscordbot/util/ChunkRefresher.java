package me.selsarel.landsdiscordbot.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class ChunkRefresher {

    private ChunkRefresher() {

    }

    /**
     * Sends the loaded chunks within view distance of every online player again, so blocks that
     * were only shown to the client are replaced by the real ones. Must run on the main thread.
     */
    public static void refresh() {
        // Example: radius 2 covers a 5 by 5 square, 25 chunks around each player.
        int radius = Math.min(ViewDistanceTasks.viewDistance, ViewDistanceTasks.maxDistance);

        for (Player player : Bukkit.getOnlinePlayers()) {
            World world = player.getWorld();
            Location location = player.getLocation();
            // Shifting by 4 gives the chunk coordinate and rounds toward negative infinity, so
            // block -1 is in chunk -1.
            int chunkX = location.getBlockX() >> 4;
            int chunkZ = location.getBlockZ() >> 4;

            for (int x = chunkX - radius; x <= chunkX + radius; x++) {
                for (int z = chunkZ - radius; z <= chunkZ + radius; z++) {
                    // Only loaded chunks are resent, so this never loads new chunks.
                    if (world.isChunkLoaded(x, z)) {
                        world.refreshChunk(x, z);
                    }
                }
            }
        }
    }
}
