// Stand-in for the SuperiorSkyblock API (com.bgsoftware.superiorskyblock.api.island.Island): only what the plug-in calls.
package com.bgsoftware.superiorskyblock.api.island;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * An island from min to max x/z (inclusive) over the world's full height. The owner, members and
 * coop players hold every privilege; visitors only those granted to them.
 */
public class Island {
    private final World world;
    private final int minX;
    private final int minZ;
    private final int maxX;
    private final int maxZ;
    private final SuperiorPlayer owner;
    private final Set<SuperiorPlayer> members = ConcurrentHashMap.newKeySet();
    private final Set<SuperiorPlayer> coops = ConcurrentHashMap.newKeySet();
    private final Set<IslandPrivilege> visitorPrivileges = ConcurrentHashMap.newKeySet();

    public Island(SuperiorPlayer owner, World world, int x1, int z1, int x2, int z2, SuperiorPlayer... members) {
        this.owner = owner;
        Collections.addAll(this.members, members);
        this.world = world;
        this.minX = Math.min(x1, x2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxZ = Math.max(z1, z2);
    }

    public SuperiorPlayer getOwner() {
        return owner;
    }

    public boolean isMember(SuperiorPlayer player) {
        return owner.equals(player) || members.contains(player);
    }

    public boolean isCoop(SuperiorPlayer player) {
        return coops.contains(player);
    }

    public List<SuperiorPlayer> getCoopPlayers() {
        return new ArrayList<>(coops);
    }

    /**
     * Members and coop players pass every privilege here, and nothing in this stub adds to
     * visitorPrivileges, so visitors pass none; in SuperiorSkyblock each privilege is set per
     * island role and can be withheld from members or granted to visitors.
     */
    public boolean hasPermission(SuperiorPlayer player, IslandPrivilege privilege) {
        return isMember(player) || isCoop(player) || visitorPrivileges.contains(privilege);
    }

    public Location getMinimum() {
        return new Location(world, minX, world.getMinHeight(), minZ);
    }

    public Location getMaximum() {
        return new Location(world, maxX, world.getMaxHeight(), maxZ);
    }

    public boolean isInside(Location location) {
        return location.getWorld() != null && location.getWorld().equals(world)
                && location.getBlockX() >= minX && location.getBlockX() <= maxX
                && location.getBlockZ() >= minZ && location.getBlockZ() <= maxZ;
    }
}
