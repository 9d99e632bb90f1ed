/*
 * Links this server to the others over Redis topics: it announces itself, publishes its online
 * players, and keeps a cache of players on other servers in step with the status, join, quit and
 * message packets it receives. Subclasses supply the player formats through buildPlayerStatus,
 * parseStatus and createPlayerData. createTopics builds the listeners, and on a MULTIPAPER server
 * only the names/skins and teleport topics are registered. Teleports for players not yet cached
 * are parked in a shared cache until findServer claims them. sendHandshake sends SERVER_HELLO and
 * then SERVER_STATUS, and close sends a final status before the connection is torn down.
 */
package me.selsarel.landsdiscordbot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.selsarel.landsdiscordbot.mode.Direction;
import me.selsarel.landsdiscordbot.cache.ExpiringCache;
import me.selsarel.landsdiscordbot.redis.AbstractRedisClient;
import me.selsarel.landsdiscordbot.redis.RedisBackend;
import me.selsarel.landsdiscordbot.redis.topic.RedisPayload;
import me.selsarel.landsdiscordbot.redis.topic.RedisTopic;
import me.selsarel.landsdiscordbot.redis.topic.batch.BatchedRedisTopic;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.server2.ServerPlatform;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.cache.player.ExternalPlayer;
import me.selsarel.landsdiscordbot.teleport.CrossServerTeleport;
import me.selsarel.landsdiscordbot.teleport.TeleportTask;
import me.selsarel.landsdiscordbot.network.packet.MessageType;
import me.selsarel.landsdiscordbot.network.packet.PlayerInfo;
import me.selsarel.landsdiscordbot.network.packet.data.ExternalPlayerPacket;
import me.selsarel.landsdiscordbot.network.packet.data.PlayerEventPacket;
import me.selsarel.landsdiscordbot.network.packet.data.PlayerMessagePacket;
import me.selsarel.landsdiscordbot.network.packet.data.PlayerNamesPacket;
import me.selsarel.landsdiscordbot.network.packet.data.ServerPlayersPacket;
import me.selsarel.landsdiscordbot.network.packet.data.ServerStatusPacket;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NetworkHandler extends AbstractRedisClient implements RedisSettingsFactory {

    /**
     * Holds teleports that arrived before their player was cached, keyed by the packet's player
     * id; it is filled by the TELEPORTATION listener and drained by findServer, and the 60 is
     * passed to ExpiringCache, which decides its unit.
     */
    private final ExpiringCache<UUID, CrossServerTeleport> pendingTeleports = new ExpiringCache<>(60);
    /**
     * Static and single-threaded, so every handler instance shares one thread and the batched
     * PLAYER_SEND_MESSAGE topic that returns it has its entries run one after another.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public NetworkHandler(@NotNull RedisBackend.RedisSettings config) {
        super(config);
    }

    @Override
    public void close() {
        try {
            // Waits on the publish result so the final status is sent before super.close() shuts
            // the connection; since close must still run, any failure is only logged.
            CorePlugin.getInstance().getRedisSettingsFactory().publish(MessageType.SERVER_STATUS, ServerPlayersPacket.createEmpty()).join();
        } catch (Throwable e) {
            CorePlugin.logError("Failed to await server status send at shutdown.", e);
        }

        super.close();
    }

    @Override
    protected void onConnected() {
        // Each connect creates a validator that starts itself in its constructor, and no reference
        // is kept here.
        new PlayerDataValidator();
    }

    @NotNull
    public abstract PlayerInfo buildPlayerStatus(@NotNull CachedPlayer player);

    public final void sendHandshake() {
        // thenCompose makes the status publish start only after the hello publish has completed,
        // so peers see the hello first.
        this.publish(MessageType.SERVER_HELLO, new ServerStatusPacket()).thenCompose(v -> {
            return this.publish(MessageType.SERVER_STATUS, ServerPlayersPacket.createWithOnlinePlayers());
        });
    }

    @NotNull
    public abstract ExternalPlayer createPlayerData(@NotNull PlayerInfo player, @NotNull ServerInfo server);

    @NotNull
    public abstract PlayerInfo parseStatus(@NotNull JsonObject json);

    /**
     * Caches the player first, then calls onMessageSent, then records its reported name under its
     * UUID in the player data cache.
     */
    private void syncPlayerData(ExternalPlayer playerData) {
        CorePlugin.getInstance().getPlayerCacheManager().cachePlayer(playerData);
        playerData.onMessageSent();
        CorePlugin.getInstance().getPlayerDataCache().setName(playerData.getUniqueId(), playerData.getReportedName());
    }

    @Override
    protected Collection<RedisTopic<?, ?>> createTopics() {
        List<RedisTopic<?, ?>> topics = new ArrayList<>(List.of(
                new RedisTopic<PlayerNamesPacket, Object>(MessageType.PLAYER_NAMES_SKINS_UPDATED) {
                    @Override
                    public boolean isAsync() {
                        return false;
                    }

                    @Override
                    public @Nullable Executor getExecutor() {
                        return null;
                    }

                    @Override
                    public PlayerNamesPacket deserialize(@NotNull JsonObject jsonObject, @NotNull JsonObject jsonObject1) {
                        return new PlayerNamesPacket(jsonObject, jsonObject1);
                    }

                    @Override
                    protected void send(@NotNull Direction direction, @NotNull Object value) {
                    }

                    @Override
                    public void onMessage(@NotNull CharSequence charSequence, @NotNull PlayerNamesPacket payload) {
                        // Applies the skin and name updates carried by the packet straight to the
                        // player data cache; nothing is cached for later.
                        CorePlugin.getInstance().getPlayerDataCache().applySkinUpdates(payload.players);
                    }
                },

                new RedisTopic<CrossServerTeleport, TeleportTask>(MessageType.TELEPORTATION) {

                    @Override
                    public @Nullable Executor getExecutor() {
                        return null;
                    }

                    @Override
                    public CrossServerTeleport deserialize(@NotNull JsonObject jsonObject, @NotNull JsonObject jsonObject1) {
                        return new CrossServerTeleport(jsonObject, jsonObject1);
                    }

                    @Override
                    protected void send(@NotNull Direction direction, @NotNull TeleportTask destination) {
                    }

                    @Override
                    public void onMessage(@NotNull CharSequence charSequence, @NotNull CrossServerTeleport teleportationPayload) {
                        // If the player is not connected to the current server, store the teleportation object and delay it until connected.
                        PlayerCacheManager database = CorePlugin.getInstance().getPlayerCacheManager();
                        // A null result means the player is not cached here, so the packet waits
                        // in pendingTeleports until findServer removes it.
                        CachedPlayer playerData = database.findPlayerData(teleportationPayload.playerId);
                        if (playerData == null) {
                            pendingTeleports.put(teleportationPayload.playerId, teleportationPayload);
                            return;
                        }

                        teleportationPayload.send(playerData);
                    }
                }
        ));

        // On MULTIPAPER, the join, quit, message, hello and status topics below are not registered
        // at all.
        if (CorePlugin.getPlatform().getServerType() != ServerPlatform.MULTIPAPER) {
            topics.addAll(List.of(
                    new RedisTopic<ExternalPlayerPacket, UUID>(MessageType.PLAYER_EXTERNAL_JOIN) {
                        @Override
                        public ExternalPlayerPacket deserialize(@NotNull JsonObject jsonObject, @NotNull JsonObject jsonObject1) {
                            // The nested "player" object of the second JSON object is parsed by
                            // the subclass's parseStatus before the packet is built.
                            return new ExternalPlayerPacket(jsonObject, jsonObject1, NetworkHandler.this.parseStatus(jsonObject1.getAsJsonObject("player")));
                        }

                        @Override
                        protected void send(@NotNull Direction direction, @NotNull UUID uuid) {
                        }

                        @Override
                        public void onMessage(@NotNull CharSequence charSequence, @NotNull ExternalPlayerPacket payload) {
                            // The parsed player info and the sender's server data are joined into
                            // an ExternalPlayer by the subclass, then cached and named through
                            // syncPlayerData.
                            ExternalPlayer playerData = NetworkHandler.this.createPlayerData(payload.externalData, payload.serverData);
                            NetworkHandler.this.syncPlayerData(playerData);
                        }
                    },

                    new RedisTopic<PlayerEventPacket, UUID>(MessageType.PLAYER_EXTERNAL_QUIT) {

                        @Override
                        public PlayerEventPacket deserialize(@NotNull JsonObject jsonObject, @NotNull JsonObject jsonObject1) {
                            return new PlayerEventPacket(jsonObject, jsonObject1);
                        }

                        @Override
                        protected void send(@NotNull Direction direction, @NotNull UUID player) {
                        }

                        @Override
                        public void onMessage(@NotNull CharSequence charSequence, @NotNull PlayerEventPacket payload) {
                            PlayerCacheManager database = CorePlugin.getInstance().getPlayerCacheManager();
                            // A UUID with no cached external player is ignored; otherwise the
                            // cached entry is handed to updatePlayer.
                            ExternalPlayer playerData = database.getExternalPlayer(payload.getPayload());
                            if (playerData != null) {
                                database.updatePlayer(playerData);
                            }
                        }
                    },

                    new BatchedRedisTopic<PlayerMessagePacket, UUID>(MessageType.PLAYER_SEND_MESSAGE) {
                        @Override
                        public @NotNull Executor getExecutor() {
                            return executor;
                        }

                        @Override
                        protected void handleEntry(@NotNull PlayerMessagePacket payload) {
                            PlayerCacheManager database = CorePlugin.getInstance().getPlayerCacheManager();

                            CachedPlayer playerData = database.findPlayerData(payload.player);
                            // Messages for players who are not cached or are offline here are
                            // dropped, not queued.
                            if (playerData == null || !playerData.isOnline()) {
                                return;
                            }

                            playerData.sendMessage(payload.messageKey, payload.placeholders, payload.values);
                        }

                        @Override
                        protected @NotNull RedisPayload<UUID> parseEntry(@NotNull JsonObject hook, @NotNull JsonObject data) {
                            return new PlayerMessagePacket(hook, data);
                        }
                    },

                    new RedisTopic<ServerStatusPacket, Object>(MessageType.SERVER_HELLO) {
                        @Override
                        public ServerStatusPacket deserialize(@NotNull JsonObject jsonObject, @NotNull JsonObject jsonObject1) {
                            return new ServerStatusPacket(jsonObject);
                        }

                        @Override
                        protected void send(@NotNull Direction direction, @NotNull Object value) {
                        }

                        @Override
                        public void onMessage(@NotNull CharSequence charSequence, @NotNull ServerStatusPacket serverHelloPayload) {
                            // Answers a peer's hello with this server's status built for the
                            // hello's sender, which is how a newly started server learns who is
                            // online elsewhere.
                            NetworkHandler.this.publish(MessageType.SERVER_STATUS, ServerPlayersPacket.create(serverHelloPayload.getSender()));
                        }
                    },

                    new RedisTopic<ServerPlayersPacket, Map<UUID, PlayerInfo>>(MessageType.SERVER_STATUS) {
                        @Override
                        public ServerPlayersPacket deserialize(@NotNull JsonObject jsonObject, @NotNull JsonObject jsonObject1) {
                            // Builds a UUID-keyed map from the "players" array; if two elements
                            // share a UUID, the later one overwrites the earlier, and an empty
                            // array yields an empty map.
                            JsonArray arr = jsonObject1.getAsJsonArray("players");
                            Map<UUID, PlayerInfo> map = new HashMap<>();
                            arr.forEach((element) -> {
                                PlayerInfo externalData = new PlayerInfo(element.getAsJsonObject());
                                map.put(externalData.uuid, externalData);
                            });

                            return new ServerPlayersPacket(jsonObject, map);
                        }

                        @Override
                        protected void send(@NotNull Direction direction, @NotNull Map<UUID, PlayerInfo> value) {
                        }

                        @Override
                        public void onMessage(@NotNull CharSequence charSequence, @NotNull ServerPlayersPacket payload) {
                            PlayerCacheManager database = CorePlugin.getInstance().getPlayerCacheManager();

                            // This ServerInfo identifies the sending server and is compared with
                            // each cached player's server data below.
                            ServerInfo serverData = payload.createStatus();
                            Map<UUID, PlayerInfo> players = payload.getPayload();

                            // remove non-existent player caches, and sync data
                            new ArrayList<>(database.getAllPlayerCaches()).forEach((pd) -> {
                                if (!pd.getServerData().equals(serverData)) {
                                    return;
                                }

                                // Example: A and B are cached on server S and S reports B and C,
                                // so A is handed to updatePlayer here. If S reports an empty list,
                                // as close() sends, every cached player of S is handed over.
                                if (!players.containsKey(pd.getUniqueId())) {
                                    database.updatePlayer(pd);
                                }
                            });

                            //sync server players
                            players.forEach((uuid, data) -> {
                                // Continuing the example, B is already known and gets S's server
                                // data set on it, while C is unknown and is created and synced as
                                // a new external player.
                                ExternalPlayer playerData = database.getExternalPlayer(uuid);
                                if (playerData == null) {
                                    ExternalPlayer data2 = NetworkHandler.this.createPlayerData(data, serverData);
                                    NetworkHandler.this.syncPlayerData(data2);
                                } else {
                                    playerData.setServerData(serverData);
                                }
                            });
                        }
                    }
            ));
        }

        return topics;
    }

    @Override
    public final @Nullable CrossServerTeleport findServer(@NotNull CachedPlayer playerData) {
        // Removes the parked teleport under the player's getUniqueId2 value, so an entry is handed
        // out once, and null comes back when nothing is pending.
        return this.pendingTeleports.remove(playerData.getUniqueId2());
    }
}
