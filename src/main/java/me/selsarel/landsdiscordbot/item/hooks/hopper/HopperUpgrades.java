package me.selsarel.landsdiscordbot.item.hooks.hopper;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Whether hopper upgrades from the UpgradeableHoppers plug-in are available.
 */
public final class HopperUpgrades {
    private HopperUpgrades() {
    }

    /**
     * True while the UpgradeableHoppers plug-in is loaded and enabled.
     */
    public static boolean isEnabled() {
        // Looked up on every call, so a plug-in enabled or disabled after startup is seen at once.
        Plugin plugin = Bukkit.getPluginManager().getPlugin("UpgradeableHoppers");
        return plugin != null && plugin.isEnabled();
    }
}
