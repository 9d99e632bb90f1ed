// Stand-in for the Bukkit API (org.bukkit.command.TabExecutor): only what the plug-in calls.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
