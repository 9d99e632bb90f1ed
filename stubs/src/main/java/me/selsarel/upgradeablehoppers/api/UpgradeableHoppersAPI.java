// Stand-in for the upgradeable hoppers plug-in's API (me.selsarel.upgradeablehoppers.api.UpgradeableHoppersAPI): only what the plug-in calls.
package me.selsarel.upgradeablehoppers.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import org.bukkit.Location;
import org.jetbrains.annotations.Nullable;

/**
 * The placed hoppers, keyed by world name and block coordinates.
 */
public class UpgradeableHoppersAPI {
    private static final UpgradeableHoppersAPI INSTANCE = new UpgradeableHoppersAPI();

    private final Map<String, Hopper> hoppers = new ConcurrentHashMap<>();

    public static UpgradeableHoppersAPI getInstance() {
        return INSTANCE;
    }

    public void addHopper(Hopper hopper) {
        hoppers.put(key(hopper.getLocation()), hopper);
    }

    @Nullable
    public Hopper getHopper(Location location) {
        return hoppers.get(key(location));
    }

    private static String key(Location location) {
        return location.getWorld().getName() + ":" + location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ();
    }
}
