/*
 * Shows an overview menu for one trust group, with two configured buttons. The first shows how
 * many protectables the group has and opens its objects menu. The second shows the group's member
 * count and opens its players menu.
 */
package me.selsarel.landsdiscordbot.item.ui.command.types;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ConfiguredMenuItem;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class GroupMenu extends ChestMenu {
    private final TrustGroup group;

    public GroupMenu(CachedPlayer player, CachedPlayer target, TrustGroup group) {
        super("group", player, target);
        this.group = group;

        init();
    }

    @Override
    public @NotNull String getTitle() {
        // Replaces each "{group}" in the configured title; for example, "Group: {group}" with
        // display name "Friends" becomes "Group: Friends".
        return StringUtils.replace(config.title, "{group}", group.getDisplayName());
    }

    @Override
    protected void addExtraItems() {
        ConfiguredMenuItem.create(this, "objects", null,
                new String[]{"{objects}"},
                () -> new String[]{String.valueOf(group.protectables.size())},
                null,
                null,
                e -> {
                    new GroupObjectsMenu(playerData, targetData, group).openAsync();
                    return false;
                });

        ConfiguredMenuItem.create(this, "members", null,
                new String[]{"{amount}"},
                () -> new String[]{String.valueOf(group.getMemberIds().size())},
                null,
                null,
                e -> {
                    // GroupPlayersMenu is built from the viewer and the group only; the target is
                    // not passed on.
                    new GroupPlayersMenu(playerData, group).openAsync();
                    return false;
                });
    }
}
