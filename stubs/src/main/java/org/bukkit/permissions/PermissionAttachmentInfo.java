// Stand-in for the Bukkit API (org.bukkit.permissions.PermissionAttachmentInfo): one effective permission of a permissible.
package org.bukkit.permissions;

public class PermissionAttachmentInfo {
    private final Permissible permissible;
    private final String permission;
    private final boolean value;

    /**
     * Nulls accepted here; Bukkit throws.
     */
    public PermissionAttachmentInfo(Permissible permissible, String permission, boolean value) {
        this.permissible = permissible;
        this.permission = permission;
        this.value = value;
    }

    public String getPermission() {
        return permission;
    }

    public boolean getValue() {
        return value;
    }
}
