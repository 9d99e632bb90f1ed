/*
 * Keeps per-player data for the plugin, with subclasses supplying lookup, loading and storage. The
 * base class holds one fixed console player object that sends its messages to the Bukkit console.
 * It saves recently active entries from the plugin's player data cache as a JSON array in
 * Data/playercache.json, and on startup reads them back inside a scheduled task, then starts that
 * cache and applies pending name lookups. At startup it can also load every online player, wait
 * for all of those loads, and then call onCacheLoaded, which sends a handshake when the Redis
 * settings factory is a NetworkHandler. getStorage returns null until initStorage has been called.
 */
package me.selsarel.landsdiscordbot.core.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.database.core.DatabaseConfig;
import me.selsarel.landsdiscordbot.mode.Direction;
import me.selsarel.landsdiscordbot.util.Pair;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.cache.player.AbstractSender;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.cache.player.ExternalPlayer;
import me.selsarel.landsdiscordbot.cache.player.PlayerInfo;
import me.selsarel.landsdiscordbot.core.region.group.GroupTrust;
import me.selsarel.landsdiscordbot.server.NetworkHandler;
import me.selsarel.landsdiscordbot.server.RedisSettingsFactory;
import me.selsarel.landsdiscordbot.server.ServerInfo;
import me.selsarel.landsdiscordbot.core.service.menu.Territory;
import me.selsarel.landsdiscordbot.database.impl.AsyncGroupStorage;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PlayerCacheManager {
    public static final UUID CONSOLE_UUID = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7");
    /**
     * Identity given to consolePlayer, both in its constructor and by its getUniqueId override.
     */
    public static final UUID SERVER_UUID = UUID.fromString("9fb6169e-0cae-4d51-b8aa-ebda4d54f274");
    /**
     * Absolute path of the plugin data folder plus "Data". playercache.json is read from and
     * written to this directory.
     */
    protected final String dataFolder;
    /**
     * Null until initStorage runs; set by the subclass factory.
     */
    private AsyncGroupStorage storage;
    /**
     * getPlayerData returns this object for every sender that is not a Player. It reports isValid
     * false, saving does nothing, and it serialises to an empty JSON object. Its server name, id
     * and publish methods throw IllegalStateException, so it must never reach code that publishes
     * players.
     */
    protected final CachedPlayer consolePlayer = new CachedPlayer(SERVER_UUID, ServerInfo.local()) {
        @Override
        @NotNull
        public CommandSender getSender() {
            return Bukkit.getConsoleSender();
        }

        @Override
        public UUID getUniqueId() {
            return SERVER_UUID;
        }

        @Override
        public Object sendMessage(String message, @Nullable String[] p, @Nullable String[] v, int in, int stay, int out, boolean checkLastMsg, boolean allowRedis) {
            // The console has no player handle, so messages go to the console sender.
            me.selsarel.landsdiscordbot.language.BaseCommand msg = prepareMessage(message, checkLastMsg, p, v);
            // When prepareMessage yields null, nothing is sent and null is returned.
            return msg == null ? null : msg.runConsole(getSender(), p, v);
        }

        @Override
        public void setTerritory(@NotNull Territory roleHolder) {
            //ignore
        }

        @Override
        protected Collection<? extends GroupTrust> getGroupHolders() {
            // With no group holders, any trust lookup through this object finds nothing.
            return Collections.emptyList();
        }

        @Override
        public boolean isValid() {
            return false;
        }

        @Override
        @NotNull
        public String getServerName() {
            throw new IllegalStateException("This player shouldn't be published");
        }

        @Override
        @NotNull
        public CompletableFuture<Void> publishAsync() {
            throw new IllegalStateException("This player shouldn't be published");
        }

        @Override
        @NotNull
        public String getId() {
            throw new IllegalStateException("This player shouldn't be published");
        }

        @Override
        @NotNull
        public CompletableFuture<Void> saveAsync() {
            return CompletableFuture.completedFuture(null);
        }

        @Override
        @NotNull
        public JsonObject toJsonObject() {
            return new JsonObject();
        }

        @Override
        @NotNull
        public JsonElement toJson() {
            return toJsonObject();
        }
    };

    public abstract void connect();

    public final void initStorage() {
        // Each call asks the subclass for a new storage and replaces the previous one.
        this.storage = createStorage();
    }

    protected abstract AsyncGroupStorage createStorage();

    public PlayerCacheManager(Plugin plugin) {
        // The folder is created at once, so later file writes under it have a parent directory.
        this.dataFolder = plugin.getDataFolder().getAbsolutePath() + File.separator + "Data";
        createDataFolder();
    }

    public abstract CompletableFuture<? extends CachedPlayer> loadPlayer(@NotNull Player player, @NotNull ServerInfo server);

    public abstract void setDirection(@NotNull UUID uuid, @NotNull Direction direction);


    public abstract void resetCache();

    public abstract void close();

    public abstract PlayerInfo createPlayerInfo(UUID uuid, String name, @Nullable String profile, boolean shouldUpdate);

    public abstract PlayerInfo createPlayerInfo(JsonObject json);

    protected final boolean isOnline(@NotNull CachedPlayer playerData) {
        return playerData.isConnected();
    }

    /**
     * True when findPlayerData has no entry for this player's UUID.
     */
    protected final boolean isUnknown(@NotNull ExternalPlayer playerData) {
        return findPlayerData(playerData.getUniqueId()) == null;
    }

    public CompletableFuture<Boolean> importNames(@NotNull Collection<Pair<UUID, String>> players) {
        // The default imports nothing and completes at once with false.
        return CompletableFuture.completedFuture(false);
    }

    public final AsyncGroupStorage getStorage() {
        return storage;
    }

    @NotNull
    public abstract CachedPlayer getOfflinePlayerData(UUID uuid);

    @NotNull
    public final CachedPlayer getPlayerData(@NotNull CommandSender sender) {
        // Players get their own cached data. The console and any other non-player sender share
        // consolePlayer.
        if (sender instanceof Player) {
            return getPlayerDataOf((Player) sender);
        }
        return consolePlayer;
    }

    @Nullable
    public abstract CachedPlayer findPlayerData(UUID uuid);

    @NotNull
    public abstract CachedPlayer getPlayerDataOf(Player player);

    public abstract ExternalPlayer getExternalPlayer(@NotNull UUID uuid);

    @NotNull
    public abstract Collection<? extends CachedPlayer> getAllPlayerData();

    @NotNull
    public abstract Collection<? extends AbstractSender> getAllNames();

    @NotNull
    public abstract Collection<? extends ExternalPlayer> getAllPlayerCaches();

    public void resetPlayers() {
        // Calls onLogout on every entry that getAllPlayerData returns.
        getAllPlayerData().forEach(CachedPlayer::onLogout);
    }

    public abstract void updatePlayer(@NotNull ExternalPlayer player);

    /**
     * Only entries whose isRecentlyActive is true are written. If one entry fails to serialise, it
     * is logged and skipped while the rest are still saved.
     */
    public void savePlayerCache() {
        final JsonArray jsonArray = new JsonArray();

        try {
            createDataFolder();
            CorePlugin.getInstance().getPlayerDataCache().getAllData().stream()
                    .filter(PlayerInfo::isRecentlyActive)
                    .forEach(playerData -> {
                        final JsonObject player;

                        try {
                            player = playerData.toJson();
                        } catch (Throwable e1) {
                            CorePlugin.logError("Failed to print basic player data. Someone replaced the plugin file while server was online?", e1);
                            return;
                        }

                        jsonArray.add(player);
                    });
        }catch (Throwable e){
            CorePlugin.logError("Failed to collect and filter player cache to save it.", e);
        }

        // The write runs even after a collection failure, so the previous file is replaced,
        // possibly with a partial or empty array.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(this.dataFolder + File.separator + "playercache.json"), StandardCharsets.UTF_8)) {
            writer.write(jsonArray.toString());
            writer.flush();
        } catch (Throwable e) {
            CorePlugin.logError("Failed to save player cache.", e);
        }
    }

    protected void saveOnShutdown() {
        // By default, shutdown only saves the player cache.
        savePlayerCache();
    }

    @Nullable
    public abstract AbstractSender findName(@NotNull UUID uuid);

    public abstract void cachePlayer(@NotNull ExternalPlayer player);

    public abstract DatabaseConfig.DatabaseType getStorageType();

    /**
     * The cache file is read in a scheduled task that this method does not wait for. Errors raised
     * before scheduling are only printed. When loadPlayers is false, onCacheLoaded is not called
     * from here.
     */
    protected void loadPlayers(boolean loadPlayers) {
        final Collection<CompletableFuture<?>> completableFutures = new ArrayList<>();

        try {
            createDataFolder();
            CorePlugin.disableHikariLogs();
            loadPlayerCache();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (loadPlayers) {
            final me.selsarel.landsdiscordbot.server2.ServerInfo serverProvider = CorePlugin.getPlatform();
            for (Player player : serverProvider.getOnlinePlayers()) {
                // Every online player is loaded with a ServerInfo built from the platform's
                // current server name.
                completableFutures.add(loadPlayer(player, ServerInfo.of(serverProvider.getServerName())));
            }

            // handle runs whether or not a load failed, so onCacheLoaded is called once after
            // every future completes. With no players online, allOf is already complete and the
            // callback runs immediately.
            CompletableFuture.allOf(completableFutures.toArray(new CompletableFuture[0])).handle((res, ex) -> {
                if (ex != null) {
                    CorePlugin.logError("Failed to await player load after startup", ex);
                }

                onCacheLoaded();
                return null;
            });
        }
    }

    protected void onCacheLoaded() {
        final RedisSettingsFactory redisCache = CorePlugin.getInstance().getRedisSettingsFactory();
        // The handshake is sent only when the Redis settings factory is also a NetworkHandler.
        if (redisCache instanceof NetworkHandler) {
            ((NetworkHandler) redisCache).sendHandshake();
        }
    }

    protected void createDataFolder() {
        new File(this.dataFolder).mkdirs();
    }

    protected abstract Collection<Pair<UUID, String>> getPendingLookups();

    /**
     * A missing file, or a path that is not a regular file, is skipped. A top-level value that is
     * not an array is ignored. Entries whose isValid is false are dropped.
     */
    private void loadPlayerCache() {
        CorePlugin.getScheduler().runTask(() -> {
            final File file = new File(this.dataFolder + File.separator + "playercache.json");

            if (file.exists() && file.isFile()) {
                try (InputStreamReader fileReader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    final JsonElement jsonElement = JsonParser.parseReader(fileReader);

                    if (jsonElement.isJsonArray()) {
                        // An element that is not a JSON object makes getAsJsonObject throw, which
                        // stops the loop and is logged below. Entries stored before that point
                        // stay in the cache.
                        jsonElement.getAsJsonArray().forEach(player -> {
                            final PlayerInfo playerData = createPlayerInfo(player.getAsJsonObject());

                            if (playerData.isValid()) {
                                CorePlugin.getInstance().getPlayerDataCache().storePlayerData(playerData);
                            }
                        });
                    }
                } catch (Throwable e) {
                    CorePlugin.logError("Failed to load name resolver cache.", e);
                }
            }

            // This runs even if the file was missing or failed to read, so the cache always starts
            // and pending lookups are always applied.
            try {
                CorePlugin.getInstance().getPlayerDataCache().start();
                getPendingLookups().forEach(uuid -> {
                    CorePlugin.getInstance().getPlayerDataCache().applyNameChange(uuid);
                });
            } catch (Throwable e) {
                CorePlugin.logError("Failed to progress needed name resolve scanner.", e);
            }
        });
    }
}
