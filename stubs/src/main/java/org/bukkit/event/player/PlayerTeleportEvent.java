// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerTeleportEvent): only what the plug-in calls.
package org.bukkit.event.player;

public class PlayerTeleportEvent {
    public enum TeleportCause {
        PLUGIN,
        COMMAND,
        UNKNOWN
    }
}
