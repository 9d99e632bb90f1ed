package me.selsarel.landsdiscordbot.region;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.region.group.GroupRegistry;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.core.service.menu.item.MenuItemAction;
import me.selsarel.landsdiscordbot.setting.ManagementSetting;
import me.selsarel.landsdiscordbot.setting.RoleSetting;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Region settings and trustable objects as the owning plug-in defines them.
 */
public class DefaultRegionApi implements RegionApi {
    private final RoleSetting[] roleSettings;
    private final ManagementSetting[] managementSettings;
    private final Map<String, MenuItemAction> roles;
    @Nullable
    private final ManagementSetting defaultManagement;
    @Nullable
    private final ManagementSetting ownerManagement;
    @Nullable
    private final ManagementSetting memberManagement;
    private final boolean open;

    /**
     * @param roles              the trustable objects by name, kept in the given order
     * @param defaultManagement  the setting needed to manage the default roles
     * @param ownerManagement    the setting needed to manage the owner role
     * @param memberManagement   the setting needed to manage members
     * @param open               whether regions are open to everyone by default
     */
    public DefaultRegionApi(@NotNull RoleSetting[] roleSettings, @NotNull ManagementSetting[] managementSettings, @NotNull Map<String, ? extends MenuItemAction> roles,
                            @Nullable ManagementSetting defaultManagement, @Nullable ManagementSetting ownerManagement, @Nullable ManagementSetting memberManagement, boolean open) {
        // The arrays are cloned here and in the getters, so replacing an element in one copy
        // leaves the other unchanged; the setting objects themselves are shared.
        this.roleSettings = roleSettings.clone();
        this.managementSettings = managementSettings.clone();
        // The copy keeps the caller's iteration order and cannot be changed through getRoles.
        // Later changes to the passed map are not seen here.
        this.roles = Collections.unmodifiableMap(new LinkedHashMap<>(roles));
        this.defaultManagement = defaultManagement;
        this.ownerManagement = ownerManagement;
        this.memberManagement = memberManagement;
        this.open = open;
    }

    @Override
    public ManagementSetting[] getManagementSettings() {
        return managementSettings.clone();
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public RoleSetting[] getRoleSettings() {
        return roleSettings.clone();
    }

    /**
     * Frees the objects of a group the player removed, so they can be given to another group at
     * once.
     */
    @Override
    public void setSetting(CachedPlayer player, TrustGroup trustGroup) {
        // Every protectable of the group is removed under this player's id. An empty group removes
        // nothing.
        trustGroup.protectables.forEach(e -> GroupRegistry.removeEntry(player.getUniqueId(), e));
    }

    @Override
    public Map<String, ? extends MenuItemAction> getRoles() {
        return roles;
    }

    @Override
    public ManagementSetting getDefaultManagement() {
        // This is null when no setting was passed. The owner and member getters follow the same
        // rule.
        return defaultManagement;
    }

    @Override
    public ManagementSetting getOwnerManagement() {
        return ownerManagement;
    }

    @Override
    public ManagementSetting getMemberManagement() {
        return memberManagement;
    }
}
