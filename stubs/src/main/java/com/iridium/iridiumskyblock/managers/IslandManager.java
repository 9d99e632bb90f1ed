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
import org.bukkit.Location;

public class IslandManager {
    private final List<Island> islands = new CopyOnWriteArrayList<>();
    private final Map<UUID, User> users = new ConcurrentHashMap<>();

    public Optional<Island> getTeamViaLocation(Location location) {
        return islands.stream().filter(island -> island.isInIsland(location)).findFirst();
    }

    public User getUser(UUID uuid) {
        return users.computeIfAbsent(uuid, User::new);
    }

    public List<User> getMembersOnIsland(Island island) {
        return users.values().stream().filter(user -> user.getTeamID() == island.getId()).collect(Collectors.toList());
    }
}
