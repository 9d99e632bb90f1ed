// Stand-in for the Bukkit API (org.bukkit.permissions.Permissible): only what the plug-in calls.
package org.bukkit.permissions;

import java.util.Set;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
