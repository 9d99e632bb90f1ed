// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.land.Area): a land's default area or a sub-area, with its trusted players and their roles.
package me.selsarel.lands.api.land;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.selsarel.lands.api.events.LandTrustPlayerEvent;
import me.selsarel.lands.api.events.LandUntrustPlayerEvent;
import me.selsarel.lands.api.flags.type.RoleFlag;
import me.selsarel.lands.api.player.LandPlayer;
import me.selsarel.lands.api.role.Role;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Area {
    protected final Land land;
    private final String name;
    private final Map<UUID, Role> trusted = new LinkedHashMap<>();

    Area(Land land, String name) {
        this.land = land;
        this.name = name;
    }

    public boolean isDefault() {
        return land.getDefaultArea() == this;
    }

    public UUID getOwnerUID() {
        return land.getOwnerUID();
    }

    public synchronized boolean isTrusted(UUID uuid) {
        return uuid.equals(getOwnerUID()) || trusted.containsKey(uuid);
    }

    /** The owner first, then the trusted players in the order they were trusted. */
    public synchronized Collection<UUID> getTrustedPlayers() {
        List<UUID> list = new ArrayList<>();
        list.add(getOwnerUID());
        for (UUID uuid : trusted.keySet()) {
            if (!uuid.equals(getOwnerUID())) list.add(uuid);
        }
        return list;
    }

    public synchronized Role getRole(UUID uuid) {
        if (uuid.equals(getOwnerUID())) return land.getOwnerRole();
        Role role = trusted.get(uuid);
        return role != null ? role : land.getVisitorRole();
    }

    /** The role players get when trusted. */
    public Role getEntryRole() {
        return land.getEntryRole();
    }

    public boolean hasRoleFlag(UUID uuid, RoleFlag flag) {
        return getRole(uuid).hasFlag(flag);
    }

    public boolean hasRoleFlag(@NotNull LandPlayer landPlayer, @NotNull RoleFlag flag, @Nullable Material material, boolean sendMessage) {
        boolean allowed = hasRoleFlag(landPlayer.getUID(), flag);
        if (!allowed && sendMessage) {
            Player player = landPlayer.getPlayer();
            if (player != null) player.sendMessage("§cYou're not allowed to do this in " + land.getName() + " (" + flag.getName() + ").");
        }
        return allowed;
    }

    /** Trusts a player here with the entry role; fires LandTrustPlayerEvent (area null for the default area). */
    public boolean trustPlayer(@Nullable UUID initiator, UUID target) {
        if (isTrusted(target) || land.isBanned(target)) return false;
        LandTrustPlayerEvent event = new LandTrustPlayerEvent(land, isDefault() ? null : this, initiator, target);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        synchronized (this) {
            trusted.put(target, getEntryRole());
        }
        return true;
    }

    /** Untrusts a player from this sub-area only; on the default area it untrusts from the whole land. */
    public boolean untrustPlayer(@Nullable UUID initiator, UUID target) {
        if (isDefault()) return land.untrustPlayer(initiator, target);
        if (!isExplicitlyTrusted(target)) return false;
        LandUntrustPlayerEvent event = new LandUntrustPlayerEvent(land, this, initiator, target);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        removeTrust(target);
        return true;
    }

    synchronized boolean isExplicitlyTrusted(UUID uuid) {
        return trusted.containsKey(uuid);
    }

    synchronized void removeTrust(UUID uuid) {
        trusted.remove(uuid);
    }
}
