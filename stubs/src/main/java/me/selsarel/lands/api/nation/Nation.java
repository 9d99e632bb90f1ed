// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.nation.Nation): an in-memory nation of lands led by its capital; its changes fire the plug-in's events.
package me.selsarel.lands.api.nation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.lands.api.events.nation.edit.NationDeleteEvent;
import me.selsarel.lands.api.events.nation.edit.NationRenameEvent;
import me.selsarel.lands.api.events.nation.member.NationTrustLandEvent;
import me.selsarel.lands.api.events.nation.member.NationUntrustLandEvent;
import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.memberholder.HolderType;
import me.selsarel.lands.api.memberholder.MemberHolder;
import org.bukkit.Bukkit;
import org.jetbrains.annotations.Nullable;

public class Nation extends MemberHolder {
    private final Land capital;
    private final List<Land> lands = new CopyOnWriteArrayList<>();

    public Nation(LandsIntegration integration, int id, String name, Land capital) {
        super(integration, id, name);
        this.capital = capital;
        this.lands.add(capital);
    }

    @Override
    public HolderType getType() {
        return HolderType.NATION;
    }

    public Land getCapital() {
        return capital;
    }

    @Override
    public UUID getOwnerUID() {
        return capital.getOwnerUID();
    }

    /** The member lands that still exist, capital first. */
    public Collection<Land> getLands() {
        List<Land> list = new ArrayList<>();
        for (Land land : lands) {
            if (land.exists()) list.add(land);
        }
        return list;
    }

    @Override
    public boolean isTrusted(UUID uuid) {
        for (Land land : getLands()) {
            if (land.isTrusted(uuid)) return true;
        }
        return false;
    }

    @Override
    public Collection<UUID> getTrustedPlayers() {
        Set<UUID> players = new LinkedHashSet<>();
        for (Land land : getLands()) players.addAll(land.getTrustedPlayers());
        return players;
    }

    /** A land joins the nation; fires NationTrustLandEvent. False when the land is in a nation already. */
    public boolean trustLand(@Nullable UUID initiator, Land land) {
        if (!exists || !land.exists() || land.getNation() != null) return false;
        NationTrustLandEvent event = new NationTrustLandEvent(this, land, initiator);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        lands.add(land);
        return true;
    }

    /** A member land (not the capital) leaves the nation; fires NationUntrustLandEvent. */
    public boolean untrustLand(@Nullable UUID initiator, Land land) {
        if (land == capital || !lands.contains(land)) return false;
        NationUntrustLandEvent event = new NationUntrustLandEvent(this, land, initiator);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        lands.remove(land);
        return true;
    }

    public boolean rename(@Nullable UUID initiator, String newName) {
        Nation other = integration.getNationByName(newName);
        if (!exists || other != null && other != this) return false;
        NationRenameEvent event = new NationRenameEvent(this, initiator, newName);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        this.name = newName;
        return true;
    }

    /** Fires NationDeleteEvent; the member lands stay and become free. */
    public boolean delete(@Nullable UUID initiator) {
        if (!exists) return false;
        NationDeleteEvent event = new NationDeleteEvent(this, initiator);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        this.exists = false;
        lands.clear();
        return true;
    }
}
