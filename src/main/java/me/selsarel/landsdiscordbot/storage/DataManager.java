/*
 * Player cache manager that keeps player data only in memory: a map from UUID to a placeholder
 * record, filled by loadPlayer or addPlayer and emptied by removePlayer or setDirection. Lookups
 * for unknown UUIDs fall back to one shared default record tied to the server UUID, except
 * findPlayerData, which returns null. Trust groups go to an SQLite store whose connection pool is
 * created in createStorage and closed in close. Subclasses supply channel loading and saving, and
 * can run that work on the shared single-thread executor.
 */
package me.selsarel.landsdiscordbot.storage;

import com.google.gson.JsonObject;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.discord.ManagedChannel;
import me.selsarel.landsdiscordbot.mode.Direction;
import me.selsarel.landsdiscordbot.util.Pair;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.database.core.DatabaseConfig;
import me.selsarel.landsdiscordbot.database.core.DatabaseConfig.DatabaseType;
import me.selsarel.landsdiscordbot.database.core.SqlUtils;
import me.selsarel.landsdiscordbot.database.impl.AsyncGroupStorage;
import me.selsarel.landsdiscordbot.database.impl.SqliteDatabase;
import me.selsarel.landsdiscordbot.cache.player.AbstractSender;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.cache.player.ExternalPlayer;
import me.selsarel.landsdiscordbot.cache.player.PlayerInfo;
import me.selsarel.landsdiscordbot.server.ServerInfo;
import me.selsarel.landsdiscordbot.players.placeholder.PlaceholderPlayer;
import me.selsarel.landsdiscordbot.players.placeholder.PlayerProfile;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DataManager extends PlayerCacheManager {

    /**
     * One worker thread, so tasks submitted here run one at a time in submission order; the JSON
     * channel storage uses it for both loading and saving.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Ends with a separator so a file name can be appended directly, e.g. dataFolder2 +
     * "channels.json".
     */
    protected final String dataFolder2;
    /**
     * Returned in place of null for players without an entry; the same instance is shared by every
     * such lookup.
     */
    private final PlaceholderPlayer defaultData;
    private final Map<UUID, PlaceholderPlayer> playerDataMap = new HashMap<>();
    /**
     * Pool of the trust group storage; null until initStorage.
     */
    private HikariDataSource dataSource;

    public DataManager() {
        super(LandsDiscordBot.getPlugin());
        this.defaultData = new PlaceholderPlayer(SERVER_UUID);
        this.dataFolder2 = LandsDiscordBot.getPlugin().getDataFolder().getAbsolutePath() + File.separator + "Data" + File.separator;
    }

    @Override
    public void connect() {

    }

    @Override
    protected Collection<Pair<UUID, String>> getPendingLookups() {
        // A new empty list on each call, so no name lookups are ever queued.
        return new ArrayList<>();
    }

    @Override
    public void close() {
        if (dataSource != null) {
            dataSource.close();
        }
    }

    @Override
    public CompletableFuture<? extends CachedPlayer> loadPlayer(@NotNull Player player, @NotNull ServerInfo serverData) {
        // Replaces any existing entry with a fresh placeholder, then returns an already completed
        // future; no asynchronous work happens here.
        addPlayer(player);
        return CompletableFuture.completedFuture(getPlayerDataOf(player));
    }

    @Override
    public void resetCache() {

    }

    @Override
    public ExternalPlayer getExternalPlayer(@NotNull UUID uuid) {
        // External players are not tracked, so this always returns null.
        return null;
    }

    @NotNull
    @Override
    public Collection<? extends AbstractSender> getAllNames() {
        return getAllPlayerData();
    }

    @NotNull
    @Override
    public Collection<? extends ExternalPlayer> getAllPlayerCaches() {
        return Collections.emptyList();
    }

    @Override
    public void cachePlayer(@NotNull ExternalPlayer externalPlayerData) {

    }

    @Nullable
    @Override
    public AbstractSender findName(@NotNull UUID uuid) {
        return getOfflinePlayerData(uuid);
    }

    @Override
    public void updatePlayer(@NotNull ExternalPlayer externalPlayerData) {

    }

    @Override
    protected AsyncGroupStorage createStorage() {
        // Players are cached in JSON files; trust groups are kept in SQLite, in database.db of the
        // plug-in's folder.
        DatabaseConfig config = new DatabaseConfig(DatabaseType.SQLITE, "", "", "", "", "", "ldb");
        this.dataSource = SqlUtils.createDataSource(config, "database");
        // The same pool is kept in dataSource so close can shut it down.
        return new SqliteDatabase(dataSource, config);
    }

    @Override
    public void setDirection(@NotNull UUID uuid, @NotNull Direction nodeType) {
        // Ignores the direction and only drops the cached entry, so lookups return defaultData
        // until addPlayer runs again for this UUID.
        playerDataMap.remove(uuid);
    }

    @Override
    public void saveOnShutdown() {
        // Same as the superclass: writes the player cache file.
        savePlayerCache();
    }

    @Override
    public PlayerInfo createPlayerInfo(UUID uuid, String s, String skin, boolean isNameResolved) {
        return new PlayerProfile(uuid, s, skin, isNameResolved);
    }

    @Override
    public PlayerInfo createPlayerInfo(JsonObject jsonObject) {
        return new PlayerProfile(jsonObject);
    }

    @NotNull
    @Override
    public CachedPlayer getOfflinePlayerData(UUID uuid) {
        PlaceholderPlayer playerData = playerDataMap.get(uuid);
        // Never null for an unknown UUID: it falls back to defaultData.
        return playerData == null ? defaultData : playerData;
    }

    @Nullable
    @Override
    public CachedPlayer findPlayerData(UUID uuid) {
        // Unlike getOfflinePlayerData, this returns null when the UUID has no entry.
        return playerDataMap.get(uuid);
    }

    @NotNull
    @Override
    public CachedPlayer getPlayerDataOf(Player player) {
        return playerDataMap.getOrDefault(player.getUniqueId(), defaultData);
    }

    @Override
    public Collection<? extends CachedPlayer> getAllPlayerData() {
        // HashMap.values() is a live view, so later additions and removals show through it.
        return playerDataMap.values();
    }

    public void loadPlayerCache() {
        loadPlayers(true);
    }

    public abstract CompletableFuture<Void> loadChannels();

    public void addPlayer(Player player) {
        // Overwrites any earlier entry for the UUID, dropping whatever state it held.
        playerDataMap.put(player.getUniqueId(), new PlaceholderPlayer(player.getUniqueId()));
    }

    public abstract CompletableFuture<Void> saveChannels(Collection<ManagedChannel> managedChannels);


    public void removePlayer(Player player) {
        playerDataMap.remove(player.getUniqueId());
    }

}
