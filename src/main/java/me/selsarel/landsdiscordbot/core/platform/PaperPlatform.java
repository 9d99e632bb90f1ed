/*
 * Carries out the ServerInfo operations through the Bukkit API and, for each call, picks whether
 * the work runs right away or goes through the plug-in scheduler. Its only state is the
 * ServerPlatform passed in at construction. isRegionized derives from it and routes teleports and
 * chunk loads to entity- or location-bound tasks on regionized servers, and to the main-thread
 * task otherwise. Results of scheduled work reach callers through CompletableFutures or callbacks.
 */
package me.selsarel.landsdiscordbot.core.platform;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.server2.ServerInfo;
import me.selsarel.landsdiscordbot.server2.ServerPlatform;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.util.BoundingBox;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server operations on Bukkit-based servers (Spigot, Paper and its regionized forks).
 */
public class PaperPlatform implements ServerInfo {
    /**
     * Fixed when the platform is created; isRegionized reads it on every teleport and chunk load.
     */
    private final ServerPlatform type;

    public PaperPlatform(@NotNull ServerPlatform type) {
        this.type = type;
    }

    @Override
    public boolean isChunkLoaded(@NotNull World world, int x, int z) {
        return world.isChunkLoaded(x, z);
    }

    /**
     * The client's locale, e.g. "en_us" becomes en-US; null when the client sent none.
     */
    @Override
    public @Nullable Locale getLocale(@NotNull Player player) {
        String code = player.getLocale();
        if (code == null || code.isEmpty()) {
            return null;
        }

        // Language tags separate subtags with hyphens, so the client's underscores are swapped
        // first.
        return Locale.forLanguageTag(code.replace('_', '-'));
    }

    @Override
    public @NotNull String getLanguageCode(@NotNull Player player) {
        // The client's code as sent, with underscores kept and without the conversion getLocale
        // applies, e.g. "en_us".
        return player.getLocale();
    }

    @Override
    public CompletableFuture<Boolean> teleport(Entity entity, Location to, PlayerTeleportEvent.TeleportCause cause) {
        // Regionized servers only allow the teleport from the entity's own thread.
        if (isRegionized()) {
            CompletableFuture<Boolean> future = new CompletableFuture<>();
            // Each runnable completes the future: the first with the teleport result, the second
            // with false. This way a caller waiting on the future gets an answer from whichever
            // one the scheduler runs.
            CorePlugin.getScheduler().runForEntity(entity, () -> future.complete(entity.teleport(to, cause)), () -> future.complete(false));
            return future;
        }

        // On other servers the teleport runs on the calling thread, so the returned future is
        // already complete.
        return CompletableFuture.completedFuture(entity.teleport(to, cause));
    }

    @Override
    public String getServerName() {
        return CorePlugin.getInstance().getPlatformName();
    }

    /**
     * The address this server listens on.
     */
    @Override
    public String getServerId() {
        return Bukkit.getServer().getIp() + ":" + Bukkit.getServer().getPort();
    }

    @Override
    public @NotNull Collection<Entity> getNearbyEntities(@NotNull World world, @NotNull BoundingBox boundingBox, @NotNull Predicate<Entity> filter) {
        return world.getNearbyEntities(boundingBox, filter);
    }

    /**
     * Runs the command as the console, on the main thread.
     */
    @Override
    public void dispatchCommand(@NotNull String command) {
        CorePlugin.getScheduler().runTask(() -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command));
    }

    /**
     * NPCs of other plug-ins are players marked with the "NPC" metadata.
     */
    @Override
    public boolean isExempt(Player player) {
        return player.hasMetadata("NPC");
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Bukkit.getOnlinePlayers();
    }

    @Override
    public boolean hasPlugin(@NotNull String name) {
        return Bukkit.getPluginManager().getPlugin(name) != null;
    }

    @Override
    public ServerPlatform getServerType() {
        return type;
    }

    @Override
    public void disableAI(Mob mob) {
        mob.setAI(false);
    }

    @Override
    public CompletableFuture<Chunk> loadChunkAsync(World world, int x, int z) {
        CompletableFuture<Chunk> future = new CompletableFuture<>();
        // With existing false the load never skips the callback, so the future completes with the
        // chunk once the scheduled task has run.
        loadChunkWithCallback(world, x, z, false, future::complete);
        return future;
    }

    @Override
    public PlayerProfile createProfile(UUID id, @Nullable String name) {
        return Bukkit.createPlayerProfile(id, name);
    }

    @Override
    public URL getSkinUrl(SkullMeta meta) {
        PlayerProfile profile = meta.getOwnerProfile();
        // Null when the head has no owner profile. The skin itself may still be null if the
        // profile carries no skin.
        return profile == null ? null : profile.getTextures().getSkin();
    }

    @Override
    public void setSkinUrl(SkullMeta meta, String url) {
        // nameUUIDFromBytes gives the same UUID for the same URL bytes, so every head made with
        // one skin URL carries one profile id.
        PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(url.getBytes(java.nio.charset.StandardCharsets.UTF_8)), null);

        try {
            profile.getTextures().setSkin(new URL(url));
        } catch (MalformedURLException e) {
            CorePlugin.logError("Invalid skin url: " + url, e);
            // On an invalid URL the meta keeps whatever owner profile it had before.
            return;
        }

        meta.setOwnerProfile(profile);
    }

    /**
     * Loads the chunk at the chunk's region and hands it to the callback there. With existing set,
     * chunks that were never generated are not generated; the callback is then not called.
     */
    @Override
    public void loadChunkWithCallback(World world, int x, int z, boolean existing, Consumer<Chunk> callback) {
        Runnable load = () -> {
            if (existing && !world.isChunkGenerated(x, z)) {
                return;
            }

            callback.accept(world.getChunkAt(x, z));
        };

        if (isRegionized()) {
            // Shifting by 4 turns chunk coordinates into the block coordinates of the chunk's
            // corner, e.g. chunk x 3 gives block 48 and chunk z -2 gives block -32. This lets the
            // task run on the region owning that chunk.
            CorePlugin.getScheduler().runAtLocation(new Location(world, x << 4, 0, z << 4), load);
        } else {
            // Non-regionized servers load the chunk in a main-thread task.
            CorePlugin.getScheduler().runTask(load);
        }
    }

    @Override
    public String getVersion() {
        return Bukkit.getBukkitVersion();
    }

    @Override
    public boolean isRegionized() {
        // Only these two platforms count as regionized; every other ServerPlatform takes the
        // main-thread paths above.
        return type == ServerPlatform.FOLIA || type == ServerPlatform.SHREDDEDPAPER;
    }
}
