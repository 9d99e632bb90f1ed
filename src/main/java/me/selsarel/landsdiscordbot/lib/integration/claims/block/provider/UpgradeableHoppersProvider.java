/*
 * Treats a block as protected when the UpgradeableHoppers API has a hopper at its location.
 * Constructing an instance registers it with the block protection registry, which must already
 * exist.
 */
package me.selsarel.landsdiscordbot.lib.integration.claims.block.provider;

import me.selsarel.upgradeablehoppers.api.UpgradeableHoppersAPI;

import org.bukkit.block.Block;

public class UpgradeableHoppersProvider extends me.selsarel.landsdiscordbot.lib.integration.claims.block.BlockProvider {

    public UpgradeableHoppersProvider() {
        register();
    }

    @Override
    public String getName() {
        return "UpgradeableHoppers";
    }

    @Override
    public boolean isProtected(Block block) {
        return UpgradeableHoppersAPI.getInstance().getHopper(block.getLocation()) != null;
    }
}
