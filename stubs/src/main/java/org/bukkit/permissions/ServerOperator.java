// Stand-in for the Bukkit API (org.bukkit.permissions.ServerOperator): only what the plug-in calls.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();
}
