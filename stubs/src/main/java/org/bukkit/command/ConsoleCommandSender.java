// Stand-in for the Bukkit API (org.bukkit.command.ConsoleCommandSender): only what the plug-in calls.
package org.bukkit.command;

import org.bukkit.conversations.Conversable;

public interface ConsoleCommandSender extends CommandSender, Conversable {
}
