/*
 * Keeps an in-memory map of player records keyed by UUID and, as a repeating task, refreshes those
 * records' names and skins in batches. Lookups by UUID or name fall back to a server-wide default
 * record, which start creates, so start must run before any fallback lookup. Each run refills a
 * queue of stale records when it is empty, fetches up to 61 of them, and backs off on rate
 * limiting or memory exhaustion. It publishes the fetched results at most every 30 seconds and
 * saves changed names. applySkinUpdates applies NameChange batches of the same shape and drops the
 * matching records from the queue.
 */
package me.selsarel.landsdiscordbot.tasks;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.selsarel.landsdiscordbot.util.Pair;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.core.time.TimeUtil;
import me.selsarel.landsdiscordbot.lib.config.BedrockGui;
import me.selsarel.landsdiscordbot.network.packet.MessageType;
import me.selsarel.landsdiscordbot.network.packet.data.PlayerNamesPacket;
import me.selsarel.landsdiscordbot.cache.player.PlayerInfo;
import me.selsarel.landsdiscordbot.server.ServerInfo;
import me.selsarel.landsdiscordbot.core.tasks.task.RepeatingTask;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayerDataCache extends RepeatingTask {
    /**
     * Holds one record per UUID. Adding a record for a UUID that is already present replaces the
     * old record.
     */
    private final ConcurrentHashMap<UUID, PlayerInfo> playerDataMap = new ConcurrentHashMap<>();
    /**
     * Work queue that run drains. run refills it only once it is empty, so records added in
     * between wait for the next refill.
     */
    private final Queue<PlayerInfo> pendingFetch = new ConcurrentLinkedQueue<>();
    /**
     * Fallback record for the server UUID, assigned in start. Until then, the fallback paths of
     * getHead, getName, getSkinUrl and the forced lookups see null.
     */
    public PlayerInfo defaultData;
    /**
     * Time in epoch milliseconds before which run returns at once. pauseFor sets it.
     */
    private long pauseUntil;
    /**
     * Collects fetched results across runs until the throttled publish sends them and clears the
     * list.
     */
    private final Collection<NameChange> updatedNames = new ArrayList<>();
    /**
     * Epoch milliseconds of the last publish. It starts at 0, so the first non-empty batch is not
     * held back by the throttle.
     */
    private long lastNotifyTime;
    private final static int THROTTLE_SECONDS = 30;

    public PlayerDataCache() {
        // nextInt(9) yields 0 to 8, so the first argument is one of 0, 1000, …, 8000 and the
        // second is a fixed 3000.
        super(new Random().nextInt(9) * 1000, 3000);
    }

    @Override
    public final void start() {
        defaultData = CorePlugin.getInstance().getPlayerCacheManager().createPlayerInfo(PlayerCacheManager.SERVER_UUID, null, null, false);

        // The fetch loop and the hourly cache save are set up only in online mode. The
        // online-player seeding below runs in either mode.
        if (ServerInfo.isOnlineMode()) {
            BedrockGui config = CorePlugin.getInstance().getConfiguration();
            String optionKey = "general.fetch-skins-names";

            // An absent option counts as enabled, so only an explicit false stops the fetch loop
            // from starting.
            if (!config.isFlagSet(optionKey) || config.parseBoolean(optionKey)) {
                super.start();
            }

            // 3600000 ms is one hour, so the player cache is saved every hour.
            new RepeatingTask(3600000L, 3600000L) {
                @Override
                public void run() {
                    CorePlugin.getInstance().getPlayerCacheManager().savePlayerCache();
                }
            }.start();
        }

        // Seeds the cache with players who are already online when start runs.
        for (Player player : CorePlugin.getPlatform().getOnlinePlayers()) {
            refreshPlayer(player);
        }
    }

    public void setName(UUID uuid, String name) {
        // Renames an existing record in place. Otherwise it creates a new record whose last flag
        // is true.
        PlayerInfo data = getData(uuid);
        if (data != null) {
            data.setName(name);
            return;
        }

        addPlayerData(CorePlugin.getInstance().getPlayerCacheManager().createPlayerInfo(uuid, name, null, true));
    }

    /**
     * Starts a session for the player, creating cached data if none exists.
     *
     * @param player player
     */
    public void refreshPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerInfo data = getData(uuid);

        if (data != null) {
            data.startSession(player);
            return;
        }

        addPlayerData(CorePlugin.getInstance().getPlayerCacheManager().createPlayerInfo(uuid, player.getName(), null, true));
    }

    /**
     * For a cached player, sets the name, applies the skin, refreshes the timestamp and removes
     * the record from pendingFetch so run won't fetch it again. A malformed URL is logged, and the
     * name and timestamp are still updated.
     */
    public final void applySkinUpdates(Collection<NameChange> updates) {
        updates.forEach(pair -> {
            PlayerInfo playerData = getData(pair.uuid);
            if (playerData != null) {
                playerData.setName(pair.name);

                try {
                    playerData.applySkin(new URL(pair.skinUrl));
                } catch (MalformedURLException ex) {
                    CorePlugin.logError("Received malformed skin url of player", ex);
                }

                playerData.refreshTimestamp();
                pendingFetch.remove(playerData);
            } else {
                // Unknown UUIDs get a new record built with the skin URL string as given, and its
                // timestamp is refreshed right away.
                PlayerInfo pd = CorePlugin.getInstance().getPlayerCacheManager().createPlayerInfo(pair.uuid, pair.name, pair.skinUrl, true);
                addPlayerData(pd);
                pd.refreshTimestamp();
            }
        });
    }

    /**
     * Apply pair of uuid and name to cached data.
     *
     * @param pair uuid as key and name as value.
     */
    public void applyNameChange(Pair<UUID, String> pair) {
        PlayerInfo playerData = getData(pair.getKey());

        if (playerData != null) {
            // An existing name is replaced only while it is unresolved, and never by the literal
            // "unresolved". For example, a resolved name keeps its value whatever the pair holds.
            if (!playerData.isNameResolved() && !pair.getValue().equals("unresolved")) {
                playerData.setName(pair.getValue());
            }

            return;
        }

        addPlayerData(CorePlugin.getInstance().getPlayerCacheManager().createPlayerInfo(pair.getKey(), pair.getValue(), null, true));
    }

    /**
     * Returns its argument so callers can build and register a record in one expression.
     */
    public PlayerInfo addPlayerData(PlayerInfo data) {
        playerDataMap.put(data.getUuid(), data);
        return data;
    }

    public boolean hasPlayerData(UUID uuid) {
        return playerDataMap.containsKey(uuid);
    }

    @NotNull
    public ItemStack getHead(UUID uuid) {
        PlayerInfo playerData = playerDataMap.get(uuid);
        // Unknown UUIDs get the default record's head, never null once start has run.
        return playerData != null ? playerData.getHead() : defaultData.getHead();
    }

    /**
     * Get name of player.
     * If player is online, their current name is returned.
     * Otherwise, name is checked from cache.
     * If there is no cached data, the name of the default player data is returned.
     *
     * @param uuid player
     * @return player name
     */
    @NotNull
    public String getName(UUID uuid) {
        Player p = Bukkit.getPlayer(uuid);
        if (p != null) {
            return p.getName();
        }

        PlayerInfo playerData = playerDataMap.get(uuid);
        return playerData != null ? playerData.getName() : defaultData.getName();
    }

    @NotNull
    public PlayerInfo getDataOrDefault(UUID uuid) {
        // Returns the default record, not null, for a UUID with no entry.
        return playerDataMap.getOrDefault(uuid, defaultData);
    }

    @NotNull
    public PlayerInfo getDataByName(@NotNull String name) {
        return findByName(name, true);
    }

    /**
     * Finds player by name.
     *
     * @param name  name
     * @param force true if default player data is returned when none discovered
     * @return player data
     */
    public PlayerInfo findByName(@NotNull String name, boolean force) {
        // The online check uses an exact name. If the online player has no cached record, the
        // result is the default or null, and the offline scan is not tried.
        Player pOnline = Bukkit.getPlayerExact(name);

        if (pOnline != null) {
            return force ? getDataOrDefault(pOnline.getUniqueId()) : getData(pOnline.getUniqueId());
        } else {
            // Does a linear, case-insensitive scan and returns the first match in map iteration
            // order. With two cached records differing only in case, either may be returned.
            for (PlayerInfo player : playerDataMap.values()) {
                if (player.getName().equalsIgnoreCase(name)) {
                    return player;
                }
            }
        }

        return force ? defaultData : null;
    }

    @Nullable
    public PlayerInfo lookupByName(@NotNull String name) {
        return findByName(name, false);
    }

    @Nullable
    public PlayerInfo getData(UUID uuid) {
        return playerDataMap.get(uuid);
    }

    public Collection<PlayerInfo> getAllData() {
        // Returns a live view of the map's values, so later additions and removals show through
        // it.
        return playerDataMap.values();
    }

    @NotNull
    public URL getSkinUrl(UUID uuid) {
        PlayerInfo playerData = playerDataMap.get(uuid);
        return playerData != null ? playerData.getSkinOrDefault() : defaultData.getSkinOrDefault();
    }

    @NotNull
    public UUID getUuidByName(String name) {
        return findUuidByName(name, true);
    }

    public UUID findUuidByName(String name, boolean force) {
        // Unlike findByName, an online player's UUID is returned even when that player has no
        // cached record.
        Player pOnline = Bukkit.getPlayerExact(name);

        if (pOnline != null) {
            return pOnline.getUniqueId();
        } else {
            for (PlayerInfo player : playerDataMap.values()) {
                if (player.getName().equalsIgnoreCase(name)) {
                    return player.getUuid();
                }
            }
        }

        return force ? defaultData.getUuid() : null;
    }

    public boolean isCached(UUID uuid) {
        return playerDataMap.containsKey(uuid);
    }

    public void storePlayerData(PlayerInfo playerData) {
        playerDataMap.put(playerData.getUuid(), playerData);
    }

    /**
     * Caches the names of all known offline players whose name is not resolved yet.
     */
    public void loadOfflinePlayers() {
        // Walks every offline player the server knows and skips those whose cached name is already
        // resolved.
        PlayerCacheManager database = CorePlugin.getInstance().getPlayerCacheManager();

        for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
            UUID uuid = offlinePlayer.getUniqueId();
            PlayerInfo playerData = getData(uuid);

            if (playerData != null && playerData.isNameResolved()) {
                continue;
            }

            String name = offlinePlayer.getName();

            // An existing unresolved record is renamed when the server has a name. If the name is
            // null, a new record with a null name replaces any existing one, and its last flag is
            // set to whether the name is known.
            if (name != null && playerData != null) {
                playerData.setName(offlinePlayer.getName());
            } else {
                addPlayerData(database.createPlayerInfo(uuid, name, null, name != null));
            }
        }
    }

    /**
     * Converts seconds to milliseconds. For example, pauseFor(30) makes run return early for the
     * next 30000 ms.
     */
    protected final void pauseFor(long seconds) {
        pauseUntil = System.currentTimeMillis() + seconds * 1000L;
    }

    public void removePlayerData(UUID uid) {
        playerDataMap.remove(uid);
    }

    /**
     * Immutable carrier of name, skin URL text and UUID. It is used both for publishing results
     * and for applySkinUpdates.
     */
    public static class NameChange {
        public final String name;
        public final String skinUrl;
        public final UUID uuid;

        public NameChange(String name, String skinURL, UUID uuid) {
            this.name = name;
            this.skinUrl = skinURL;
            this.uuid = uuid;
        }
    }

    @Override
    public void run() {
        // The pause check comes before the try, so paused passes do nothing at all, including
        // publishing.
        if (pauseUntil > System.currentTimeMillis()) {
            return;
        }

        try {
            // An empty cache skips the whole pass, so queued updatedNames are not published then
            // either.
            if (playerDataMap.isEmpty()) {
                return;
            }

            // Refills only after the queue is drained. Candidates must want updates, not be NPCs
            // and have an elapsed value above 2 in unit "H". They are ordered by PlayerInfo's
            // natural order.
            if (pendingFetch.isEmpty()) {
                pendingFetch.addAll(playerDataMap.values().stream()
                        .filter(p -> p.getShouldUpdate() && !p.isNpc() && TimeUtil.elapsedSince(p.getLastUpdated().getTime(), "H") > 2)
                        .sorted(PlayerInfo::compareTo).toList());
            }

            int count = 0;

            Collection<Pair<UUID, String>> saveNames = new ArrayList<>();

            // count is checked before it is incremented, so values 0 through 60 pass and at most
            // 61 records are fetched per pass. The rest stay queued for later passes.
            while (!pendingFetch.isEmpty() && count <= 60) {
                PlayerInfo playerData = pendingFetch.poll();
                count++;

                PlayerInfo.UpdateResult responseData;

                try {
                    responseData = playerData.fetchProfile(true);
                } catch (IOException ex) {
                    CorePlugin.logDebug("Couldn't fetch skin and name for player. Message from Mojang REST-API: " + ex.getMessage()
                            + " Player: " + playerData.toString());
                    continue;
                } catch (OutOfMemoryError ex) {
                    CorePlugin.logDebug("Pausing skin fetching, since resource limits reached.");
                    pauseFor(30);
                    break;
                } catch (Throwable ex) {
                    CorePlugin.logError("Failed to update player skin URL and/or name: " + ex.getMessage() + " Player: " + playerData.toString(), ex);
                    continue;
                }

                // A 429 status stops the batch and pauses fetching for 30 seconds. The polled
                // record is not re-queued.
                if (responseData.response.status == 429) {
                    CorePlugin.logDebug("Encountered rate limiting at Mojang skin API. Pausing for two minutes.");
                    pauseFor(30);
                    break;
                }

                // Every successful fetch is queued for publishing, whether or not anything
                // changed.
                updatedNames.add(new NameChange(playerData.getName(), playerData.getSkinOrDefault().toString(), playerData.getUuid()));

                // Only records whose fetch reported a name change are written to the database.
                if (responseData.nameChanged) {
                    saveNames.add(new Pair<>(playerData.getUuid(), playerData.getName()));
                }
            }

            // Publishes at most once per THROTTLE_SECONDS. A copy is sent, so clearing
            // updatedNames afterwards doesn't empty the packet.
            if (TimeUtil.secondsSince(lastNotifyTime) > THROTTLE_SECONDS && !updatedNames.isEmpty()) {
                CorePlugin.getInstance().getRedisSettingsFactory().publish(MessageType.PLAYER_NAMES_SKINS_UPDATED, new PlayerNamesPacket(new ArrayList<>(updatedNames)));
                updatedNames.clear();
                lastNotifyTime = System.currentTimeMillis();
            }

            if (!saveNames.isEmpty()) {
                // The import runs asynchronously, and a success line is logged only when it
                // reports true.
                CorePlugin.getInstance().getPlayerCacheManager().importNames(saveNames).thenAccept(res -> {
                    if (res) {
                        CorePlugin.logInfo("Saved " + saveNames.size() + " name changes to the database.");
                    }
                });
            }
        } catch (Throwable e) {
            // Catches everything so a failing pass is logged and later passes still run.
            logError(e, "Failed to run player name updater.");
        }
    }
}
