/*
 * Member menu for a trust group, built on RoleMemberItem. The group is the holder, together with
 * the region API's owner, default and member managements and the OWNER role. Trusting by either
 * path, and untrusting, change the group directly, save it with the flag true, and report whether
 * the change took place. The member limit comes from the viewer's permissions.
 */
package me.selsarel.landsdiscordbot.item.ui.command.types;

import java.util.UUID;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.service.menu.Role2;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.menu.trust.RoleMemberItem;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;

public class GroupPlayersMenu extends RoleMemberItem {
    public GroupPlayersMenu(CachedPlayer player, TrustGroup group) {
        super("group_players", player, group,
                CorePlugin.getInstance().getRegionApi().getOwnerManagement(),
                CorePlugin.getInstance().getRegionApi().getDefaultManagement(),
                CorePlugin.getInstance().getRegionApi().getMemberManagement(),
                Role2.OWNER);

        init();
    }

    @Override
    public @NotNull String getTitle() {
        // The constructor passes a TrustGroup as the holder, and this cast relies on that.
        return config.title.replace("{group}", ((TrustGroup) holder).getDisplayName());
    }

    @Override
    public boolean canTrust(UUID uuid) {
        if (holder.trustPlayer(uuid)) {
            save(holder, true);
            return true;
        }

        return false;
    }

    @Override
    public boolean onTrustClick(UUID uuid, @NotNull InventoryClickEvent e) {
        if (holder.trustPlayer(uuid)) {
            save(holder, true);
            return true;
        }

        return false;
    }

    @Override
    protected int getMaxMembers() {
        // The limit key is the plugin's permission prefix plus ".members"; for example, prefix
        // "cp" gives "cp.members". It is read for the viewer's player.
        return CorePlugin.getInstance().getPermissionHandler().getLimit(playerData.getPlayer(), CorePlugin.getInstance().getPermPrefix() + ".members");
    }

    @Override
    protected boolean canUntrust(UUID uuid) {
        if (holder.untrustPlayer(uuid)) {
            save(holder, true);
            return true;
        }

        return false;
    }
}
