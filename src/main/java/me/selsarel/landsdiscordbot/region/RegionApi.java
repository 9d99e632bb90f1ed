/*
 * Exposes a region type's settings: its management and role settings, whether it is open, its
 * named role menu actions, and its default, owner and member management settings. setSetting
 * applies settings for a player and a trust group.
 */
package me.selsarel.landsdiscordbot.region;

import java.util.Map;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.core.service.menu.item.MenuItemAction;
import me.selsarel.landsdiscordbot.setting.ManagementSetting;
import me.selsarel.landsdiscordbot.setting.RoleSetting;

public interface RegionApi {
    ManagementSetting[] getManagementSettings();
    boolean isOpen();
    RoleSetting[] getRoleSettings();
    void setSetting(CachedPlayer player, TrustGroup trustGroup);
    Map<String, ? extends MenuItemAction> getRoles();
    ManagementSetting getDefaultManagement();
    ManagementSetting getOwnerManagement();
    ManagementSetting getMemberManagement();
}
