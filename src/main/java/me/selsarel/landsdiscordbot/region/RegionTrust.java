/*
 * Lets a world region fall back on the territory found at its position for members, roles, name
 * and tag. The territory is looked up through the protect handler on every call rather than
 * stored, so results follow whatever territory currently covers getWorldRegion. Direct members and
 * roles in the region's own map are kept and merged with the territory's.
 */
package me.selsarel.landsdiscordbot.region;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.service.menu.Role2;
import me.selsarel.landsdiscordbot.core.service.menu.Territory;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RegionTrust
        extends Region2 {

    public RegionTrust(UUID owner,
                       boolean allowRegionMembers) {
        super(owner, allowRegionMembers);
    }

    public RegionTrust(@Nullable UUID ownerUID,
                       @NotNull Map<UUID, Role2> trusted,
                       boolean allowRegionMembers,
                       @Nullable String name) {
        super(ownerUID, trusted, allowRegionMembers, name);
    }

    public RegionTrust(Map<UUID, Role2> trusted,
                       boolean allowRegionMembers) {
        super(trusted, allowRegionMembers);
    }

    @NotNull
    public final Collection<UUID> getOwnMemberIds() {
        return super.getMemberIds();
    }

    @Override
    @NotNull
    public final Role2 getRole(@NotNull final UUID uid) {
        Role2 r = super.getRole(uid);
        var roleHolder = CorePlugin.getInstance().getProtectHandler().getRoleHolderAt(getWorldRegion());
        // A direct role other than VISITOR is kept. A VISITOR result is replaced by the
        // territory's role for that player when a territory exists.
        return (r == Role2.VISITOR) ? roleHolder == null ? r : roleHolder.getRole(uid) : r;
    }

    @Nullable
    public final Territory getGroup() {
        return CorePlugin.getInstance().getProtectHandler().getRoleHolderAt(getWorldRegion());
    }

    @Override
    public void setName(@Nullable String name) {
        // When a territory is present, the name is written to it and the region's own name stays
        // unchanged; getName then reads the name back from the territory.
        var roleHolder = getGroup();
        if (roleHolder != null) {
            roleHolder.setName(name);
        } else {
            super.setName(name);
        }
    }

    @Override
    @Nullable
    public String getTag() {
        var roleHolder = getGroup();
        return roleHolder == null ? super.getTag() : roleHolder.getTag();
    }

    @Override
    @NotNull
    public String getName() {
        var roleHolder = getGroup();
        return roleHolder == null ? super.getName() : roleHolder.getName();
    }

    @NotNull
    @Override
    public abstract BlockPositionImpl getWorldRegion();

    @NotNull
    @Override
    public final Collection<UUID> getMemberIds() {
        Territory group = this.getGroup();
        if (group == null) {
            return super.getMemberIds();
        }

        // A new set lets the territory's members be added without touching the parent's
        // collection, and duplicates collapse.
        Set<UUID> players = new HashSet<>(super.getMemberIds());
        players.addAll(group.getMemberIds());
        return players;
    }

    public final boolean isMemberViaGroup(@NotNull final UUID playerUID) {
        Territory group = this.getGroup();
        // Membership counts as coming through the territory only when the player has no direct
        // role entry.
        return group != null && !this.roles.containsKey(playerUID) && group.isMember(playerUID);
    }

    public final boolean hasDirectRole(UUID playerUID) {
        return this.roles.containsKey(playerUID);
    }

    @Override
    public final boolean isMember(@NotNull final UUID uid) {
        Territory group = this.getGroup();
        return super.isMember(uid) || group != null && group.isMember(uid);
    }
}
