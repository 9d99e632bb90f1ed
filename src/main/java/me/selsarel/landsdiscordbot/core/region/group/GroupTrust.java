/*
 * Adds an optional trust group to a region, so players in that group count as members and get a
 * role from it when the region gives them none. The group comes from a constructor, from setGroup,
 * or from loadGroup. loadGroup resolves it through the registry using the subclass's getEntry
 * action and falls back to the owner's own group. Direct trust changes are refused for players
 * whose membership comes only from the group.
 */
package me.selsarel.landsdiscordbot.core.region.group;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.selsarel.landsdiscordbot.core.service.menu.Role2;
import me.selsarel.landsdiscordbot.core.service.menu.item.MenuItemAction;
import me.selsarel.landsdiscordbot.protection.RegionManager;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.region.Region2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GroupTrust extends Region2 {
    @Nullable
    private TrustGroup group;

    public GroupTrust(@NotNull CachedPlayer owner) {
        // Starts with no group, so loadGroup has to run afterwards to attach one.
        this(null, owner.getUniqueId2(), RegionManager.allowTrusted);
    }

    protected void loadGroup(@NotNull CachedPlayer owner) {
        MenuItemAction groupObject = getEntry();
        if (groupObject != null) {
            this.group = GroupRegistry.getGroupByEntry(getOwnerId(), groupObject);
            if (this.group == null) {
                this.group = owner.getGroup();
            }
        } else {
            this.group = owner.getGroup();
        }
    }

    public GroupTrust(@Nullable TrustGroup group, @Nullable UUID ownerUID, @NotNull Map<UUID, Role2> trusted, boolean allowRegionMembers, @Nullable String name) {
        super(ownerUID, trusted, allowRegionMembers, name);
        this.group = group;
    }

    public GroupTrust(@Nullable TrustGroup group, UUID owner, boolean allowRegionMembers) {
        super(owner, allowRegionMembers);
        this.group = group;
    }

    @Nullable
    public abstract MenuItemAction getEntry();

    public final void setGroup(@Nullable TrustGroup group) {
        this.group = group;
    }

    @Nullable
    public final TrustGroup getGroup() {
        return this.group;
    }

    @NotNull
    public final Collection<UUID> getOwnMemberIds() {
        // Calls the parent directly, which skips the group union that getMemberIds adds.
        return super.getMemberIds();
    }

    @Override
    @NotNull
    public final Role2 getRole(@NotNull final UUID uid) {
        Role2 r = super.getRole(uid);
        // Only a VISITOR result defers to the group, so a direct role always overrides what the
        // group grants. Without a group, VISITOR stands.
        return r == Role2.VISITOR ? this.group == null ? r : this.group.getRole(uid) : r;
    }

    @Override
    public boolean trustPlayer(@NotNull UUID uid) {
        // A player held only through the group cannot be trusted or untrusted here; the call
        // throws instead of returning false.
        if (isMemberViaGroup(uid)) {
            throw new IllegalStateException("Already trusted via group");
        }

        return super.trustPlayer(uid);
    }

    @Override
    public boolean untrustPlayer(@NotNull UUID uid) {
        if (isMemberViaGroup(uid)) {
            throw new IllegalStateException("Is trusted via group");
        }

        return super.untrustPlayer(uid);
    }

    @NotNull
    @Override
    public final Collection<UUID> getMemberIds() {
        // Without a group, the parent's collection is returned as is. With one, a fresh set merges
        // both sources and drops duplicates: direct {A,B} plus group {B,C} gives {A,B,C}.
        if (this.group == null) return super.getMemberIds();

        Set<UUID> players = new HashSet<>(super.getMemberIds());
        players.addAll(this.group.getMemberIds());
        return players;
    }

    public final boolean isMemberViaGroup(@NotNull final UUID playerUID) {
        // True only when the player has no entry in roles, so a player who is both directly
        // trusted and in the group counts as direct.
        return this.group != null && !this.roles.containsKey(playerUID) && this.group.isMember(playerUID);
    }

    public final boolean hasDirectRole(UUID playerUID) {
        return this.roles.containsKey(playerUID);
    }

    @Override
    public final boolean isMember(@NotNull final UUID uid) {
        return super.isMember(uid) || this.group != null && this.group.isMember(uid);
    }
}
