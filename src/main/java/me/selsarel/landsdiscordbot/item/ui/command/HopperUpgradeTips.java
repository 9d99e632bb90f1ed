/*
 * Adds a hopper-upgrade tip to a chest menu, but only when hopper upgrades are enabled. It uses
 * the "_connected" tip when the provider already has a handler, and the plain tip when it has
 * none.
 */
package me.selsarel.landsdiscordbot.item.ui.command;

import me.selsarel.landsdiscordbot.item.hooks.hopper.HopperUpgrades;
import me.selsarel.landsdiscordbot.core.service.item.Provider;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ConfiguredMenuItem;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;

public class HopperUpgradeTips {
    private HopperUpgradeTips() {
    }

    public static void addHopperTips(ChestMenu menu, Provider connection) {
        if (HopperUpgrades.isEnabled()) {
            if (connection.getHandler() == null) {
                ConfiguredMenuItem.create(menu, "tip_upgradeablehoppers");
            } else {
                ConfiguredMenuItem.create(menu, "tip_upgradeablehoppers_connected");
            }
        }
    }
}
