// Stand-in for the IridiumSkyblock API (com.iridium.iridiumskyblock.managers.IslandManager): only what the plug-in calls.
package com.iridium.iridiumskyblock.managers;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import com.iridium.iridiumskyblock.database.Island;
import com.iridium.iridiumskyblock.database.User;
import com.iridium.iridiumteams.Rank;
import org.bukkit.Location;

public class IslandManager {
    private final List<Island> islands = new CopyOnWriteArrayList<>();
    private final Map<UUID, User> users = new ConcurrentHashMap<>();

    /**
     * Makes an island of size blocks square around the centre, its owner and members joining its
     * team, as /is create and /is invite do.
     */
    public Island createIsland(Location center, int size, UUID owner, UUID... members) {
        Island island = new Island(islands.size() + 1, center.getWorld(), center.getBlockX(), center.getBlockZ(), size);
        islands.add(island);
        users.put(owner, new User(owner, island.getId(), Rank.OWNER.getId()));
        for (UUID member : members) {
            users.put(member, new User(member, island.getId(), Rank.MEMBER.getId()));
        }
        return island;
    }

    public Optional<Island> getTeamViaLocation(Location location) {
        return islands.stream().filter(island -> island.isInIsland(location)).findFirst();
    }

    public User getUser(UUID uuid) {
        return users.computeIfAbsent(uuid, id -> new User(id, 0, Rank.VISITOR.getId()));
    }

    public List<User> getMembersOnIsland(Island island) {
        return users.values().stream().filter(user -> user.getTeamID() == island.getId()).collect(Collectors.toList());
    }
}
