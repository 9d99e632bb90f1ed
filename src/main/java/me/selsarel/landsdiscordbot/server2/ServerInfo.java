package me.selsarel.landsdiscordbot.server2;

import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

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

import me.selsarel.landsdiscordbot.core.CorePlugin;

/**
 * Abstracts server-platform operations such as chunk loading, teleporting, locale lookup and skull
 * skins behind one interface. It also holds static helpers that read CorePlugin state to name this
 * server and to decide whether it should act. On MULTIPAPER, that decision rests on the master
 * flag in the Redis settings.
 */
public interface ServerInfo {
    boolean isChunkLoaded(@NotNull World world, int x, int z);

    @Nullable Locale getLocale(@NotNull Player player);

    @NotNull String getLanguageCode(@NotNull Player player);

    CompletableFuture<Boolean> teleport(Entity entity, Location to, PlayerTeleportEvent.TeleportCause cause);

    String getServerName();

    String getServerId();

    /**
     * Returns the same platform name that isThisServer compares against.
     */
    static String currentServerName() {
        return CorePlugin.getInstance().getPlatformName();
    }

    @NotNull Collection<Entity> getNearbyEntities(@NotNull World world, @NotNull BoundingBox boundingBox, @NotNull Predicate<Entity> filter);

    void dispatchCommand(@NotNull String command);

    boolean isExempt(Player player);

    Collection<? extends Player> getOnlinePlayers();

    static boolean isThisServer(@Nullable String serverName) {
        // On MULTIPAPER the given name is ignored and only the master flag decides, so exactly the
        // master instance answers true.
        if (CorePlugin.getServerInfo().getServerType() == ServerPlatform.MULTIPAPER) {
            return CorePlugin.getInstance().getRedisSettingsFactory().getConfig().isMaster();
        }

        // With no name given, the master flag decides, so a null target is handled by the master
        // instance only.
        if (serverName == null) {
            return CorePlugin.getInstance().getRedisSettingsFactory().getConfig().isMaster();
        }

        // Exact, case-sensitive match against this instance's platform name; for example, "lobby"
        // against "Lobby" gives false.
        return CorePlugin.getInstance().getPlatformName().equals(serverName);
    }

    boolean hasPlugin(@NotNull String name);

    static boolean isNotRestricted() {
        // True on every platform other than MULTIPAPER; on MULTIPAPER it is true only on the
        // master instance.
        return CorePlugin.getServerInfo().getServerType() != ServerPlatform.MULTIPAPER || CorePlugin.getInstance().getRedisSettingsFactory().getConfig().isMaster();
    }

    ServerPlatform getServerType();

    void disableAI(Mob mob);

    CompletableFuture<Chunk> loadChunkAsync(World world, int x, int z);

    PlayerProfile createProfile(UUID id, @Nullable String name);

    URL getSkinUrl(SkullMeta meta);

    void setSkinUrl(SkullMeta meta, String url);

    void loadChunkWithCallback(World world, int x, int z, boolean existing, Consumer<Chunk> callback);

    String getVersion();

    boolean isRegionized();
}
