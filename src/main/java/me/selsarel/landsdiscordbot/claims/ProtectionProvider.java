/*
 * Abstract base for the claim-plugin adapters. It holds the backing plugin and the land-only flag,
 * and declares the access, build and claim queries each adapter answers for a location or player.
 * Subclasses call register after setting their own fields, which hands them to the region manager.
 * enable later re-registers any adapter that is also a Bukkit listener. Defaults here are
 * permissive: position pairs, ownership and worlds all pass, while protection follows isClaimed.
 */
package me.selsarel.landsdiscordbot.claims;

import java.util.Objects;
import java.util.UUID;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.protection.RegionManager;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProtectionProvider {

    @Override
    public boolean equals(Object other) {
        // Equality rests only on the wrapped Plugin, so two adapters of different classes around
        // the same plugin compare equal; hashCode uses the same field to stay consistent with
        // this.
        if (!(other instanceof ProtectionProvider)) {
            return false;
        }

        return ((ProtectionProvider) other).plugin.equals(this.plugin);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 when the plugin lookup found nothing, instead of throwing.
        return Objects.hashCode(this.plugin);
    }

    protected final String pluginName;
    /**
     * Looked up by name in the constructor; Bukkit returns null when no plugin has that name.
     */
    protected final Plugin plugin;
    protected final boolean onlyLand;

    public ProtectionProvider(String plugin, boolean onlyLand) {
        this.pluginName = plugin;
        this.onlyLand = onlyLand;
        this.plugin = Bukkit.getPluginManager().getPlugin(plugin);
    }

    protected void register() {
        // Kept out of the constructor so a subclass can finish setting its own fields before the
        // manager sees the instance.
        RegionManager.getInstance().registerProvider(this);
    }

    public abstract boolean isClaimed(Location location);

    public abstract boolean canBreak(Player player, Block block);

    public abstract boolean canBuild(Player player, Block block);

    public boolean isPositionPairAllowed(@Nullable Player player, BlockPositionImpl pos1, BlockPositionImpl pos2) {
        return true;
    }

    public boolean isPositionPairProtected(BlockPositionImpl pos1, BlockPositionImpl pos2) {
        // A pair counts as protected when either end lies in a claim; it is unprotected only when
        // both ends are unclaimed.
        return this.isClaimed(pos1.toLocation()) || this.isClaimed(pos2.toLocation());
    }

    public abstract boolean canOpenContainer(Player player, Block block);

    public boolean canAccess(Player player, Location location, boolean saveWilderness) {
        // saveWilderness is passed straight through as the wild flag, which decides the answer for
        // unclaimed locations.
        return this.canAccessAtWild(player, location, saveWilderness);
    }

    public abstract boolean canAccessAt(@NotNull Player player, @NotNull Location location);

    public abstract boolean canAccessAtWild(Player player, Location location, boolean wild);

    public abstract boolean canUseMaterialAt(Player player, Location location, Material material);

    public abstract void ensureLoaded(Location location) throws Throwable; //load claim if not loaded

    public abstract @Nullable ClaimAccess getMembers(Location location);

    public boolean isCustomSupported() {
        return false;
    }

    public boolean hasExtendedSupport() {
        return false;
    }

    public String getName() {
        return this.pluginName;
    }

    public boolean isLandOnly() {
        return this.onlyLand;
    }

    public Plugin getPlugin() {
        return this.plugin;
    }

    public abstract @NotNull RegionManager.ProviderType getType();

    public abstract boolean canAccessUuid(UUID uuid, Location location);

    public abstract boolean canAccessUuidAtWild(UUID uuid, Location location, boolean wild);

    public boolean isOwnerAt(UUID uuid, Location location) {
        // The base answer is true for every UUID and location.
        return true;
    }

    public abstract boolean supportsWilderness();

    public boolean isWorldSupported(World world) {
        return true;
    }

    public boolean isProtected(Location location) {
        // By default protection is the same as claim status.
        return this.isClaimed(location);
    }

    public void registerListener() {
        if (this instanceof Listener listener) {
            //reload listener
            HandlerList.unregisterAll(listener);
            // Handlers are registered under the core plugin, not under the third-party plugin this
            // provider wraps.
            Bukkit.getPluginManager().registerEvents(listener, CorePlugin.getInstance().getPlugin());
        }
    }

    public void onLoad() {

    }

    /**
     * Runs once the third-party plugins are enabled; registers the provider's event handlers.
     */
    public void enable() {
        registerListener();
    }
}
