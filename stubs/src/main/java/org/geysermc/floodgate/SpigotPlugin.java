// Stand-in for the Floodgate plug-in itself (org.geysermc.floodgate.SpigotPlugin, plug-in name "floodgate"): its presence; players live in FloodgateApi.
package org.geysermc.floodgate;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The empty body starts nothing, unlike the Floodgate plug-in, which sets up its services when
 * enabled.
 */
public class SpigotPlugin extends JavaPlugin {
}
