// Stand-in for the IridiumSkyblock API (com.iridium.iridiumskyblock.api.IridiumSkyblockAPI): only what the plug-in calls.
package com.iridium.iridiumskyblock.api;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.iridium.iridiumskyblock.IridiumSkyblock;
import com.iridium.iridiumskyblock.database.Island;
import com.iridium.iridiumskyblock.database.User;
import com.iridium.iridiumteams.Permission;
import com.iridium.iridiumteams.Rank;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class IridiumSkyblockAPI {
    private static final IridiumSkyblockAPI INSTANCE = new IridiumSkyblockAPI();

    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();

    private IridiumSkyblockAPI() {
        permissions.put("blockBreak", new Permission(Rank.MEMBER.getId()));
        permissions.put("blockPlace", new Permission(Rank.MEMBER.getId()));
    }

    public static IridiumSkyblockAPI getInstance() {
        return INSTANCE;
    }

    public Optional<Permission> getPermissions(String key) {
        return Optional.ofNullable(permissions.get(key));
    }

    public User getUser(Player player) {
        return IridiumSkyblock.getInstance().getTeamManager().getUser(player.getUniqueId());
    }

    public Optional<Island> getIslandViaLocation(Location location) {
        return IridiumSkyblock.getInstance().getTeamManager().getTeamViaLocation(location);
    }

    /**
     * Whether the user's rank on the island (visitor when not a member) reaches the rank the
     * island sets for the key, or else the permission's default rank.
     */
    public boolean getIslandPermission(Island island, User user, Permission permission, String key) {
        int rank = user.getTeamID() == island.getId() ? user.getUserRank() : Rank.VISITOR.getId();
        Integer required = island.getPermissionRank(key);
        return rank >= (required != null ? required : permission.getDefaultRank());
    }
}
