/*
 * Adapts a hopper from the upgradeable hoppers plugin to the PluginHook contract, so callers can
 * find a hopper at block coordinates and push items into it. The hook reports the backing plugin's
 * name and enabled state, and locate wraps the hopper found at a location in an ItemProcessor.
 */
package me.selsarel.landsdiscordbot.hopper.upgradeable;

import me.selsarel.landsdiscordbot.core.service.item.ItemProcessor;
import me.selsarel.landsdiscordbot.core.service.item.PluginHook;
import me.selsarel.upgradeablehoppers.api.UpgradeableHoppersAPI;
import me.selsarel.upgradeablehoppers.api.hopper.Hopper;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpgradeableHopperHook implements PluginHook {
    private final Plugin plugin;

    public UpgradeableHopperHook(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    @NotNull
    public String getName() {
        return plugin.getName();
    }

    @Override
    @NotNull
    public Plugin getPlugin() {
        return plugin;
    }

    @Override
    public boolean isActive() {
        return plugin.isEnabled();
    }

    @Override
    @Nullable
    public ItemProcessor locate(@NotNull World world, int x, int y, int z) {
        // Builds a Location from the integer block coordinates and asks the API singleton for a
        // hopper there; a null result means no hopper exists at that block, and locate returns
        // null.
        final Hopper hopper = UpgradeableHoppersAPI.getInstance().getHopper(new Location(world, x, y, z));
        if (hopper == null) return null;

        return new ItemProcessor() {
            @Override
            @Nullable
            public ItemStack transformItem(ItemStack item, boolean delete) {
                // Hands the stack to the hopper and returns whatever addItem gives back.
                return hopper.addItem(item);
            }

            @Override
            public boolean isValid() {
                // The processor counts as usable only while the hopper still has room, so callers
                // can stop feeding it once it is full.
                return !hopper.isFull();
            }
        };
    }
}
