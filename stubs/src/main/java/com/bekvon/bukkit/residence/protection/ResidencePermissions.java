// Stand-in for the Residence API (com.bekvon.bukkit.residence.protection.ResidencePermissions): only what the plug-in calls.
package com.bekvon.bukkit.residence.protection;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import com.bekvon.bukkit.residence.containers.Flags;
import org.bukkit.entity.Player;

/**
 * Flags of one residence: the owner holds all, the trusted players each hold all as their own
 * flags; otherwise a player's own flag, then the residence-wide flag, then the caller's default
 * decides.
 */
public class ResidencePermissions {
    private final UUID owner;
    private final Map<Flags, Boolean> areaFlags = new ConcurrentHashMap<>();
    private final Map<UUID, Map<Flags, Boolean>> playerFlags = new ConcurrentHashMap<>();

    public ResidencePermissions(UUID owner, UUID... trusted) {
        this.owner = owner;
        for (UUID player : trusted) {
            playerFlags.put(player, Arrays.stream(Flags.values()).collect(Collectors.toMap(flag -> flag, flag -> true)));
        }
    }

    public boolean playerHas(Player player, Flags flag, boolean def) {
        if (player.getUniqueId().equals(owner)) {
            return true;
        }
        Boolean value = playerFlags.getOrDefault(player.getUniqueId(), Map.of()).get(flag);
        if (value == null) {
            value = areaFlags.get(flag);
        }
        return value != null ? value : def;
    }
}
