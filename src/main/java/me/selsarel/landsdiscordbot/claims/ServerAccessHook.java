/*
 * Base for server-wide protection providers: subclasses supply canAccessLocation and onEvent, the
 * provider type is fixed as SERVER, and the ProtectionProvider flag is false.
 */
package me.selsarel.landsdiscordbot.claims;

import me.selsarel.landsdiscordbot.protection.RegionManager;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public abstract class ServerAccessHook extends ProtectionProvider {

    public ServerAccessHook(String identifier) {
        super(identifier,false);
    }

    public abstract boolean canAccessLocation(Player player, Location location);

    public abstract void onEvent(Object object);

    @NotNull
    @Override
    public RegionManager.ProviderType getType() {
        return RegionManager.ProviderType.SERVER;
    }
}
