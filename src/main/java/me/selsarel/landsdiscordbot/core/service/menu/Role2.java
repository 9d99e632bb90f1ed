/*
 * Fixed set of land roles, each with a numeric id, a priority and mutable sets of management and
 * role settings. Enum constants are single shared instances, so a setting added to a role, or a
 * display name set on it, is seen everywhere that role is used. Permission checks grant access
 * when the role holds the setting or when the player has that setting's bypass permission node.
 * Ids also order the roles, which next and previous use to step between them.
 */
package me.selsarel.landsdiscordbot.core.service.menu;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.selsarel.landsdiscordbot.setting.ManagementSetting;
import me.selsarel.landsdiscordbot.setting.RoleSetting;
import me.selsarel.landsdiscordbot.setting.Setting;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public enum Role2 {

    OWNER(0, 100),
    ADMIN(1, 99),
    MEMBER(2, 98),
    VISITOR(3, 0);

    /**
     * Filled once in the static block from each constant's id. fromId reads it and falls back to
     * MEMBER for an id with no role, so 7 gives MEMBER.
     */
    private static final Map<Integer, Role2> byId = new HashMap<>();

    static {
        for (Role2 r : values()) {
            byId.put(r.roleId, r);
        }
    }

    private final int roleId;
    private final int priority;
    private Set<ManagementSetting> managementSettings = new HashSet<>();
    private Set<RoleSetting> roleSettings = new HashSet<>();
    private String displayName;
    private String strippedName;

    Role2(int id, int priority) {
        this.roleId = id;
        this.priority = priority;

        // Until setDisplayName is called, both names are the constant name, such as OWNER.
        this.displayName = this.toString();
        this.strippedName = displayName;
    }

    public static Role2 fromId(int id) {
        return byId.getOrDefault(id, MEMBER);
    }

    public void addManagementSetting(ManagementSetting managementSetting) {
        managementSettings.add(managementSetting);
    }

    public void addRoleSetting(RoleSetting roleSetting) {
        roleSettings.add(roleSetting);
    }

    public boolean hasManagementPermission(Player player, ManagementSetting managementSetting) {
        return containsManagementSetting(managementSetting) || player.hasPermission(managementSetting.getBypass());
    }

    public boolean hasRolePermission(Player player, RoleSetting roleSetting) {
        return containsRoleSetting(roleSetting) || player.hasPermission(roleSetting.getBypass());
    }

    /**
     * Steps to the role with the next id and yields null when that role is VISITOR, so
     * OWNER.next() is ADMIN and MEMBER.next() is null.
     */
    public Role2 next() {
        Role2 role = fromId(this.getId() + 1);
        return role != VISITOR ? role : null;
    }

    public int getId() {
        return roleId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        // Spaces are removed before storing: "§aLand Owner" is kept as "§aLandOwner" for display
        // and as "LandOwner" once color codes are stripped.
        name = name.replace(" ", "");

        this.displayName = name;
        this.strippedName = ChatColor.stripColor(name);
    }

    public String getStrippedName() {
        return strippedName;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Steps to the role with the previous id and yields null when that role is OWNER, so
     * MEMBER.previous() is ADMIN and ADMIN.previous() is null.
     */
    public Role2 previous() {
        Role2 role = fromId(this.getId() - 1);
        return role != OWNER ? role : null;
    }

    public boolean containsManagementSetting(ManagementSetting managementSetting) {
        return managementSettings.contains(managementSetting);
    }

    public boolean containsRoleSetting(RoleSetting roleSetting) {
        return roleSettings.contains(roleSetting);
    }

    /**
     * Stores the given set itself rather than a copy, so later changes to that set show up in this
     * role's checks.
     */
    public void setManagementSettings(Set<? extends Setting> managementSettings) {
        this.managementSettings = (Set<ManagementSetting>) managementSettings;
    }

    public void setRoleSettings(Set<? extends Setting> roleSettings) {
        this.roleSettings = (Set<RoleSetting>) roleSettings;
    }
}
