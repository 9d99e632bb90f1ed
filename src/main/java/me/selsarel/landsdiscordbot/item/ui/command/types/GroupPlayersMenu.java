package me.selsarel.landsdiscordbot.item.ui.command.types;

import java.util.UUID;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.item.protection.object.MemberRole;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.item.ui.command.members.MembersMenu;
import me.selsarel.landsdiscordbot.menus.types.BaseMenu;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Members view for one trust group, where every successful change is saved at once.
 */
public class GroupPlayersMenu extends MembersMenu {
    public GroupPlayersMenu(CachedPlayer player, TrustGroup group) {
        super("group_players", player, group,
                CorePlugin.getInstance().getTrustedWrapper().getGroupRoles(),
                CorePlugin.getInstance().getTrustedWrapper().getDefaultRoles(),
                CorePlugin.getInstance().getTrustedWrapper().getManageableRoles(),
                MemberRole.OWNER);

        init();
    }

    @Override
    public @NotNull String getTitle() {
        return ((BaseMenu) menu).title.replace("{group}", ((TrustGroup) group).getDisplayName());
    }

    @Override
    public boolean addMember(UUID uuid) {
        // Saves only when membership actually changed, so adding an existing member writes
        // nothing.
        if (group.addMember(uuid)) {
            saveGroup(group);
            return true;
        }

        return false;
    }

    @Override
    public boolean addMemberFromClick(UUID uuid, @NotNull InventoryClickEvent e) {
        if (group.addMember(uuid)) {
            saveGroup(group);
            return true;
        }

        return false;
    }

    @Override
    protected int getMaxMembers() {
        // The member limit comes from the viewing player's permissions, not the group owner's.
        return CorePlugin.getInstance().getPermissionHandler().getLimit(player.getPlayer(), "chestprotect.members");
    }

    @Override
    protected boolean removeMember(UUID uuid) {
        if (group.removeMember(uuid)) {
            saveGroup(group);
            return true;
        }

        return false;
    }
}
