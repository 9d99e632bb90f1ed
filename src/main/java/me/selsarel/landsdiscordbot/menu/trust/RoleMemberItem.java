/*
 * A paged chest menu that lists the members of a region holder and lets the viewer trust, untrust
 * and re-rank them. onPrepare fills the players list, getTotalItems sizes the pages from it and
 * onItem renders each entry, so onPrepare must run before the other two or players is still null.
 * addExtraItems adds trust and untrust buttons that open a player input prompt, and the chosen
 * player goes to the subclass hooks canTrust or canUntrust. The holder is saved only when a hook
 * returns true. Clicks on member entries go to handleClick, which passes each role change through
 * checkAccess and checkPriority before saving.
 */
package me.selsarel.landsdiscordbot.menu.trust;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ChildMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ConfiguredMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.SlotItem;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.cache.player.PlayerInfo;
import me.selsarel.landsdiscordbot.prompt.input.PlayerInputPrompt;
import me.selsarel.landsdiscordbot.protection.RegionManager;
import me.selsarel.landsdiscordbot.region.Region2;
import me.selsarel.landsdiscordbot.core.region.group.GroupTrust;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.core.service.error.SchedulerException;
import me.selsarel.landsdiscordbot.positions.BlockPosition2;
import me.selsarel.landsdiscordbot.core.service.menu.Role2;
import me.selsarel.landsdiscordbot.setting.ManagementSetting;
import me.selsarel.landsdiscordbot.tasks.PlayerDataCache;
import me.selsarel.landsdiscordbot.util.BossBarUtil;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RoleMemberItem extends ChestMenu {

    /**
     * Region holder whose members are listed, checked and saved; every permission test in this
     * menu asks it.
     */
    protected final Region2 holder;
    /**
     * Decides how hasPriority checks rank: when null the viewer's own rank in the holder is used,
     * otherwise the viewer acts as this role.
     */
    @Nullable
    protected final Role2 editorRole;
    /**
     * May be null; hasSetRole then returns false, and handleClick ignores left and right clicks.
     */
    private final ManagementSetting setRole;
    /**
     * Setting the viewer needs before the trust button opens its prompt.
     */
    private final ManagementSetting trustRole;
    /**
     * Setting the viewer needs before the untrust button prompt or a DROP click on an entry.
     */
    private final ManagementSetting untrustRole;
    /**
     * Null until onPrepare runs; afterwards it holds sorted members, followed by any
     * region-trusted players appended for public holders.
     */
    protected List<PlayerInfo> players;

    /**
     * Only stores its arguments; no checks run until the menu is built or clicked.
     */
    public RoleMemberItem(@NotNull String id, @NotNull CachedPlayer playerData, @NotNull Region2 holder, @Nullable ManagementSetting setRole, ManagementSetting trust, @NotNull ManagementSetting untrust, @Nullable Role2 editorRole) {
        super(id, playerData);

        this.holder = holder;
        this.setRole = setRole;
        this.trustRole = trust;
        this.untrustRole = untrust;
        this.editorRole = editorRole;
    }

    @Override
    protected void addExtraItems() {
        // The {players} and {max} placeholders are computed by the supplier each time the item is
        // drawn, so they follow the current players list and getMaxMembers.
        ConfiguredMenuItem.create(this, "trust", null, new String[]{
                "{players}",
                "{max}"
        }, () -> new String[]{String.valueOf(players.size()), BossBarUtil.formatLimit(playerData, getMaxMembers())}, null, null, (e) -> {
            if (!holder.checkManagementSetting(playerData.getPlayer(), trustRole, false)) {
                ChildMenuItem.create(this, "failure_noaccess", e);
            } else if (holder.getTrustedCount() >= CorePlugin.getInstance().getPermissionHandler().getLimit(playerData.getPlayer(), CorePlugin.getInstance().getPermPrefix() + ".members")) {
                ChildMenuItem.create(this, "failure_max", e.getSlot(), new String[]{"{max}"}, () -> new String[]{CorePlugin.getInstance().getPermissionHandler().getLimitText(playerData.getPlayer(), CorePlugin.getInstance().getPermPrefix() + ".members")}, null, null);
            } else {
                // The prompt runs later, when the viewer supplies a player. The menu click itself
                // changes nothing.
                playerData.setInputPrompt(new PlayerInputPrompt(playerData) {
                    @Override
                    protected CompletableFuture<Boolean> process(@NotNull PlayerInfo result, boolean msg) {
                        UUID uuid = result.getUuid();

                        // The viewer cannot trust themselves. The prompt reports
                        // general.player-self and completes with false.
                        if (uuid.equals(RoleMemberItem.this.playerData.getUniqueId2())) {
                            sendMessage("general.player-self");
                            return CompletableFuture.completedFuture(false);
                        } else {
                            // A null event makes performAction call canTrust rather than
                            // onTrustClick, because no inventory click exists inside a prompt.
                            if (performAction(uuid, null)) {
                                save(holder);
                                return CompletableFuture.completedFuture(true);
                            } else {
                                return CompletableFuture.completedFuture(false);
                            }
                        }
                    }
                });
            }

            // Returns false from every branch; any change happens only in the prompt's process.
            return false;
        });

        BlockPosition2 blockPosition = holder.getWorldRegion();

        // The public toggle appears only when the holder has a world position and that location is
        // protected.
        if (blockPosition != null && RegionManager.getInstance().isProtectedAt(blockPosition.toLocation(), true)) {
            // The status text is translated from the key "w" followed by yes or no, for example
            // "wyes" when public.
            ConfiguredMenuItem.create(this, "allow-region", null, new String[]{"{status}"}, () -> new String[]{getLanguage().translate("w" + (holder.isPublic() ? "yes" : "no"))}, null, null, (e) -> {
                // Only the holder's owner may toggle public. Others see a failure item naming the
                // owner via the player data cache.
                if (!holder.getOwnerId().equals(playerData.getUniqueId2())) {
                    ChildMenuItem.create(this, "failure_noaccess_owner", e, new String[]{"{player}"}, () -> new String[]{CorePlugin.getInstance().getPlayerDataCache().getName(holder.getOwnerId())}, null, null);
                    return false;
                } else {
                    // Flipping public changes what onPrepare adds: region-trusted players are
                    // appended only while public.
                    holder.setPublic(!holder.isPublic());
                    return true;
                }
            });
        }


        // Works like the trust button but has no member limit, and it calls canUntrust for the
        // chosen player.
        ConfiguredMenuItem.create(this, "untrust", (e) -> {
            if (!holder.checkManagementSetting(playerData.getPlayer(), untrustRole, false)) {
                ChildMenuItem.create(this, "noaccess_untrust", e.getSlot(), null, null, null, null);
            } else {
                playerData.setInputPrompt(new PlayerInputPrompt(playerData) {
                    @Override
                    protected CompletableFuture<Boolean> process(@NotNull PlayerInfo result, boolean msg) {
                        UUID uuid = result.getUuid();

                        if (uuid.equals(RoleMemberItem.this.playerData.getUniqueId2())) {
                            sendMessage("general.player-self");
                            return CompletableFuture.completedFuture(false);
                        } else {
                            if (canUntrust(uuid)) {
                                save(holder);
                                return CompletableFuture.completedFuture(true);
                            } else {
                                return CompletableFuture.completedFuture(false);
                            }
                        }
                    }
                });
            }

            return false;
        });
    }

    /**
     * Subclass hook for the trust prompt; true makes the prompt save the holder and complete with
     * true.
     */
    public abstract boolean canTrust(UUID uuid);

    @Override
    public void onItem(int slot, int index) {
        // Shadows the field playerData; here it is the listed entry, not the viewer.
        PlayerInfo playerData = players.get(index);
        TrustGroup group = holder instanceof GroupTrust ? ((GroupTrust) holder).getGroup() : null;

        // Group membership is checked first, so a player who is in the group and also a direct
        // member is drawn as object_group, with no click handler.
        if (group != null && group.isMember(playerData.getUuid())) {
            SlotItem.create(this, "object_group", slot, playerData.getHead(), new String[]{"{role}", "{player}", "{group}"}, () -> new String[]{holder.getRole(playerData.getUuid()).getDisplayName(), playerData.getName(), group.getDisplayName()}, null, null, null);
        } else if (holder.isMember(playerData.getUuid())) {
            // Only direct members get handleClick, so only they can be re-ranked or removed from
            // the list.
            SlotItem.create(this, "object", slot, playerData.getHead(), new String[]{"{role}", "{player}"}, () -> new String[]{holder.getRole(playerData.getUuid()).getDisplayName(), playerData.getName()}, null, null, (e) -> handleClick(e, playerData));
        } else {
            // Entries appended from region trust are shown with the MEMBER role name and have no
            // click action.
            SlotItem.create(this, "object_region", slot, playerData.getHead(), new String[]{"{role}", "{player}"}, () -> new String[]{Role2.MEMBER.getDisplayName(), playerData.getName()}, null, null, null);
        }
    }

    /**
     * Hook performAction uses when a click event is supplied.
     */
    public abstract boolean onTrustClick(UUID uuid, @NotNull InventoryClickEvent e);

    /**
     * Both the new role and the target's current role must be within the editor's reach. Promoting
     * from role A to role B fails if either A or B is out of reach, and the failure item names the
     * role that failed.
     */
    protected boolean checkPriority(Role2 target, UUID targetUID, InventoryClickEvent e) {
        if (!hasPriority(editorRole, target)) {
            ChildMenuItem.create(this, "failure_priority", e, new String[]{"{role}", "{bypass}"}, () -> new String[]{target.getStrippedName(), CorePlugin.getInstance().getPermPrefix() + ".admin.priority"}, null, null);
            return false;
        } else if (!hasPriority(editorRole, holder.getRole(targetUID))) {
            ChildMenuItem.create(this, "failure_priority", e, new String[]{"{role}", "{bypass}"}, () -> new String[]{holder.getRole(targetUID).getStrippedName(), CorePlugin.getInstance().getPermPrefix() + ".admin.priority"}, null, null);
            return false;
        }

        return true;
    }

    protected boolean hasPriority(@Nullable Role2 editorRole, Role2 target) {
        // Branches on editorRole to pick holder.canEdit or holder.canEditAs.
        return editorRole == null ? holder.canEdit(playerData.getPlayer(), target) : holder.canEditAs(playerData.getPlayer(), editorRole, target);
    }

    protected boolean checkAccess(InventoryClickEvent e) {
        // Tests the setRole setting; hasSetRole has already ruled out a null setRole on the
        // handleClick path.
        if (!holder.checkManagementSetting(playerData.getPlayer(), setRole, false)) {
            ChildMenuItem.create(this, "failure_noaccess", e, null, null, null, null);
            return false;
        }

        return true;
    }

    @Override
    protected void onPrepare() {
        PlayerDataCache playerData = CorePlugin.getInstance().getPlayerDataCache();
        // Sorted by role priority, highest first; equal priorities sort by name ascending.
        // Priorities 3 and 1 put the priority 3 player first.
        players = holder.getMemberIds().stream().map(playerData::getDataOrDefault).sorted((o1, o2) -> {
                    Role2 o1Role = holder.getRole(o1.getUuid());
                    Role2 o2Role = holder.getRole(o2.getUuid());

                    if (o2Role.getPriority() > o1Role.getPriority()) {
                        return 1;
                    }

                    if (o1Role.getPriority() == o2Role.getPriority()) {
                        return o1.getName().compareTo(o2.getName());
                    }

                    return -1;
                }
        ).collect(Collectors.toList());

        if (holder.isPublic()) {
            BlockPosition2 blockPosition = holder.getWorldRegion();

            if (blockPosition != null) {
                PlayerDataCache playerD = CorePlugin.getInstance().getPlayerDataCache();
                // The predicate accepts every region found at the location; each trusted player of
                // those regions is added once, using contains on the list.
                RegionManager.getInstance().findRegions(blockPosition.toLocation(), true, (r) -> true).values().forEach((region) -> region.getTrusted().forEach((player) -> {
                    PlayerInfo basicPlayerData = playerD.getDataOrDefault(player);

                    if (!players.contains(basicPlayerData)) {
                        // Appended after sorting, so these entries keep discovery order at the end
                        // of the list.
                        players.add(basicPlayerData);
                    }
                }));
            }
        }
    }

    /**
     * Shown as {max} on the trust button through BossBarUtil.formatLimit.
     */
    protected abstract int getMaxMembers();

    @Override
    protected final int getTotalItems() {
        // Final so page count always matches the list that onItem indexes into.
        return players.size();
    }

    protected boolean handleClick(InventoryClickEvent e, PlayerInfo playerData) {
        UUID player = playerData.getUuid();
        ClickType clickType = e.getClick();

        if (hasSetRole() && (clickType == ClickType.LEFT || clickType == ClickType.RIGHT)) {
            if (holder.isMember(player)) {
                if (checkAccess(e)) {
                    // LEFT moves to previous(), RIGHT to next(); a null result at either end of
                    // the role chain leaves the role unchanged and the method returns false.
                    Role2 role = clickType == ClickType.LEFT ? holder.getRole(player).previous() : holder.getRole(player).next();

                    if (role != null && checkPriority(role, player, e)) {
                        // If setRole throws either caught exception, save is skipped but the
                        // method still returns true.
                        try {
                            holder.setRole(player, role);
                            save(holder);
                        } catch (SchedulerException | IllegalArgumentException ignored) {
                        }

                        return true;
                    }
                }
            } else {
                // For non-members both LEFT and RIGHT use next().
                Role2 demote = holder.getRole(player).next();

                // The checks short-circuit in order, so only the first failing check shows its
                // failure item.
                if (demote != null && checkAccess(e) && checkPriority(demote, player, e)) {
                    try {
                        holder.setRole(player, demote);
                        save(holder);
                    } catch (SchedulerException | IllegalArgumentException ignored) {
                    }

                    return true;
                }
            }
        } else if (clickType == ClickType.MIDDLE) {
            // The base setState returns false and its result is ignored, so a middle click returns
            // false here unless a subclass acts inside setState.
            setState(playerData);
        } else if (clickType == ClickType.DROP) {
            // DROP removes the entry. It needs the untrust setting and priority over the target's
            // current role, and it saves only when canUntrust succeeds.
            if (!holder.checkManagementSetting(this.playerData.getPlayer(), untrustRole, false)) {
                ChildMenuItem.create(this, "noaccess_untrust", e, null, null, null, null);
            } else {
                Role2 target = holder.getRole(player);

                if (hasPriority(editorRole, target)) {
                    if (canUntrust(player)) {
                        save(holder);
                        return true;
                    }
                } else {
                    ChildMenuItem.create(this, "failure_priority", e, new String[]{"{role}", "{bypass}"}, () -> new String[]{target.getStrippedName(), CorePlugin.getInstance().getPermPrefix() + ".admin.priority"}, null, null);
                }
            }
        }

        return false;
    }

    /**
     * Default does nothing; subclasses may override it to react to middle clicks.
     */
    protected boolean setState(PlayerInfo target) {
        return false;
    }

    protected boolean hasSetRole() {
        return this.setRole != null;
    }

    /**
     * Called by the untrust prompt and by DROP clicks; true makes the caller save the holder.
     */
    protected abstract boolean canUntrust(UUID uuid);

    private boolean performAction(UUID targetUID, @Nullable InventoryClickEvent e) {
        // The event decides the route: null goes to canTrust, a click goes to onTrustClick.
        return e == null ? canTrust(targetUID) : onTrustClick(targetUID, e);
    }
}
