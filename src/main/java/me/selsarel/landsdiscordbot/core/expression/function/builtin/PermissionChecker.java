package me.selsarel.landsdiscordbot.core.expression.function.builtin;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PermissionChecker {

    // With a single parameter the permission is checked for the player in "this_uuid",
    // otherwise the first parameter is the player's UUID.
    public boolean hasPermission(Map<String, Object> playerVars, List<?> params) {
        UUID uuid;
        String perm;

        // Fewer than two parameters means the permission comes first; an empty list fails at
        // get(0).
        if (params.size() < 2) {
            uuid = (UUID) playerVars.get("this_uuid");
            perm = params.get(0).toString();
        } else {
            uuid = (UUID) params.get(0);
            perm = params.get(1).toString();
        }

        // An unknown or offline player has no permission, so false is returned rather than an
        // exception.
        if (uuid != null) {
            Player player = Bukkit.getPlayer(uuid);

            if (player != null) {
                return player.hasPermission(perm);
            }
        }

        return false;
    }
}
