// Stand-in for the BentoBox API (world.bentobox.bentobox.database.objects.Island): only what the plug-in calls.
package world.bentobox.bentobox.database.objects;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;

/**
 * An island around a centre: its space reaches range blocks each way, its protected part
 * protectionRange blocks (upper bounds exclusive). Ranks: owner 1000, member 500, trusted 400,
 * coop 200, visitor 0.
 */
public class Island {
    public static final int OWNER_RANK = 1000;
    private static final int MEMBER_RANK = 500;

    private final World world;
    private final int centerX;
    private final int centerZ;
    private final int range;
    private final int protectionRange;
    private final Map<UUID, Integer> members = new ConcurrentHashMap<>();
    private UUID owner;

    public Island(World world, int centerX, int centerZ, int range, int protectionRange, UUID owner, UUID... members) {
        this.world = world;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.range = range;
        this.protectionRange = protectionRange;
        for (UUID member : members) {
            this.members.put(member, MEMBER_RANK);
        }
        setOwner(owner);
    }

    public World getWorld() {
        return world;
    }

    public UUID getOwner() {
        return owner;
    }

    /**
     * The previous owner is removed from the members here, so they end up with visitor rank 0;
     * BentoBox instead demotes any previous owner to member rank.
     */
    public void setOwner(UUID owner) {
        if (this.owner != null) {
            members.remove(this.owner);
        }
        this.owner = owner;
        if (owner != null) {
            members.put(owner, OWNER_RANK);
        }
    }

    public int getRank(UUID uuid) {
        return members.getOrDefault(uuid, 0);
    }

    public Set<UUID> getMemberSet(int minimumRank) {
        return members.entrySet().stream().filter(e -> e.getValue() >= minimumRank).map(Map.Entry::getKey).collect(Collectors.toUnmodifiableSet());
    }

    public int getMinX() {
        return centerX - range;
    }

    public int getMaxX() {
        return centerX + range;
    }

    public int getMinZ() {
        return centerZ - range;
    }

    public int getMaxZ() {
        return centerZ + range;
    }

    public boolean inIslandSpace(Location location) {
        return location.getWorld() != null && location.getWorld().equals(world)
                && location.getBlockX() >= getMinX() && location.getBlockX() < getMaxX()
                && location.getBlockZ() >= getMinZ() && location.getBlockZ() < getMaxZ();
    }

    public BoundingBox getProtectionBoundingBox() {
        return new BoundingBox(centerX - protectionRange, world.getMinHeight(), centerZ - protectionRange,
                centerX + protectionRange, world.getMaxHeight(), centerZ + protectionRange);
    }
}
