// Stand-in for the Bukkit API (org.bukkit.World): only what the plug-in calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.generator.WorldInfo;
import org.bukkit.util.BoundingBox;

public interface World extends WorldInfo {
    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Chunk getChunkAt(int x, int z);

    boolean isChunkGenerated(int x, int z);

    boolean refreshChunk(int x, int z);

    Collection<Entity> getNearbyEntities(BoundingBox boundingBox, Predicate<Entity> filter);

    boolean isChunkLoaded(int x, int z);

    Item dropItemNaturally(Location location, ItemStack item);

    List<Player> getPlayers();

    List<Entity> getEntities();

    Location getSpawnLocation();
}
