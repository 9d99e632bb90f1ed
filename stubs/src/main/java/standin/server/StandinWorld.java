// Stand-in server: a flat world (stone up to y=63) keeping changed blocks, generated chunks and its entities.
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public final class StandinWorld implements World {
    public static final int GROUND_LEVEL = 63;
    private final StandinServer server;
    private final String name;
    private final UUID uid;
    private final Map<Long, Material> changed = new ConcurrentHashMap<>();
    private final Set<Long> generated = ConcurrentHashMap.newKeySet();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    StandinWorld(StandinServer server, String name) {
        this.server = server;
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                generated.add(chunkKey(x, z));
            }
        }
    }

    private static long chunkKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    private static long blockKey(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    Material getType(int x, int y, int z) {
        Material type = changed.get(blockKey(x, y, z));
        if (type != null) {
            return type;
        }
        return y >= getMinHeight() && y <= GROUND_LEVEL ? Material.STONE : Material.AIR;
    }

    void setType(int x, int y, int z, Material type) {
        changed.put(blockKey(x, y, z), type);
        generated.add(chunkKey(x >> 4, z >> 4));
    }

    /** Adds an entity (other than a player) to this world. */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMinHeight() {
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandinBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        generated.add(chunkKey(x, z));
        return new StandinChunk(this, x, z);
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        // A chunk counts as loaded exactly when it counts as generated, and nothing ever removes
        // it, so a chunk once touched by getChunkAt or setType stays loaded.
        return generated.contains(chunkKey(x, z));
    }

    @Override
    public boolean isChunkGenerated(int x, int z) {
        return generated.contains(chunkKey(x, z));
    }

    @Override
    public boolean refreshChunk(int x, int z) {
        return isChunkLoaded(x, z);
    }

    @Override
    public Collection<Entity> getNearbyEntities(BoundingBox box, Predicate<Entity> filter) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : getEntities()) {
            Location l = entity.getLocation();
            // Only the entity's location point is tested against the box, whereas Bukkit tests
            // whether the entity's own bounding box overlaps it.
            if (box.contains(l.getX(), l.getY(), l.getZ()) && (filter == null || filter.test(entity))) {
                result.add(entity);
            }
        }
        return result;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // The item stack is ignored and the drop lands at a fixed half-block offset, whereas
        // Bukkit spawns the given stack at a randomly jittered position.
        StandinEntity.DroppedItem dropped = new StandinEntity.DroppedItem(server, location.clone().add(0.5, 0.5, 0.5));
        entities.add(dropped);
        return dropped;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (equals(player.getWorld())) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(getPlayers());
        return all;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, GROUND_LEVEL + 1, 0.5);
    }

    @Override
    public String toString() {
        return "StandinWorld{name=" + name + "}";
    }

    record StandinBlock(StandinWorld world, int x, int y, int z) implements Block {
        @Override
        public Material getType() {
            return world.getType(x, y, z);
        }

        @Override
        public void setType(Material type) {
            world.setType(x, y, z, type);
        }

        @Override
        public Block getRelative(int modX, int modY, int modZ) {
            return new StandinBlock(world, x + modX, y + modY, z + modZ);
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }
    }

    record StandinChunk(StandinWorld world, int x, int z) implements Chunk {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandinWorld other && other.uid.equals(uid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid);
    }
}
