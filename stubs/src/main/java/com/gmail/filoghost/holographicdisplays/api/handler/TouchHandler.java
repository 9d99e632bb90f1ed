// Stand-in for the HolographicDisplays API (com.gmail.filoghost.holographicdisplays.api.handler.TouchHandler): only what the plug-in calls.
package com.gmail.filoghost.holographicdisplays.api.handler;

import org.bukkit.entity.Player;

/**
 * Called when a player touches (clicks) a hologram line.
 */
@FunctionalInterface
public interface TouchHandler {
    void onTouch(Player player);
}
