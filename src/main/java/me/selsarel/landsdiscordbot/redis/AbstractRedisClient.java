/*
 * Connects to one Redis server through Redisson and then serves two things: ttl-map caches of
 * JSON-wrapped objects, and pub/sub topics. connect must run first, because it creates the client
 * that every other method uses, subscribes each default cache, registers the topics from
 * createTopics, calls onConnected and starts a flusher when a batched topic exists. Cache writes
 * wrap each object with this server's name, so subscribe's listeners can skip this server's own
 * writes and load other servers' ones through the ValueReader. Incoming topic messages are parsed,
 * filtered by isForThisServer, and handled on the topic's executor or on the listener thread.
 */
package me.selsarel.landsdiscordbot.redis;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.redisson.Redisson;
import org.redisson.api.RLiveObjectService;
import org.redisson.api.RMapCache;
import org.redisson.api.RTopic;
import org.redisson.api.RedissonClient;
import org.redisson.api.map.event.EntryCreatedListener;
import org.redisson.api.map.event.EntryUpdatedListener;
import org.redisson.codec.JsonJacksonCodec;
import org.redisson.config.Config;
import org.redisson.config.SingleServerConfig;

import me.selsarel.landsdiscordbot.core.PluginCore;
import me.selsarel.landsdiscordbot.database.reader.ValueReader;
import me.selsarel.landsdiscordbot.database.accessor.BaseDataAccessor.DataSourceType;
import me.selsarel.landsdiscordbot.database.accessor.JsonDataAccessor;
import me.selsarel.landsdiscordbot.redis.topic.RedisPayload;
import me.selsarel.landsdiscordbot.redis.topic.RedisTopic;
import me.selsarel.landsdiscordbot.redis.topic.batch.BatchPayload;
import me.selsarel.landsdiscordbot.redis.topic.batch.BatchedRedisTopic;
import me.selsarel.landsdiscordbot.redis.topic.batch.RedisTopicFlusher;
import me.selsarel.landsdiscordbot.core.scheduler.TaskScheduler;
import me.selsarel.landsdiscordbot.core.time.KeyFormatter;

/**
 * Redisson based Redis client providing pub/sub topics and ttl-map caches.
 */
public abstract class AbstractRedisClient extends RedisBackend {
    /**
     * Null until connect succeeds; close checks for that before shutting down.
     */
    protected RedissonClient redisson;
    protected RLiveObjectService liveObjects;

    /**
     * Keyed by map name; subscribe fills an entry only after both of its entry listeners are
     * registered.
     */
    protected final Map<String, ValueReader<?>> cacheDescriptors = new HashMap<>();
    /**
     * Looked up by getMapCache with the KeyFormatter form of a key, so entries must be stored
     * under that form.
     */
    protected final Map<String, TtlCache> mapCaches = new HashMap<>();
    /**
     * Set true only after Redisson.create returns without throwing.
     */
    private boolean connected;

    /**
     * Constructor
     *
     * @param config redis settings
     */
    public AbstractRedisClient(@NotNull RedisBackend.RedisSettings config) {
        super(config);
    }

    @Override
    public final boolean isConnected() {
        return this.connected;
    }

    /**
     * Get populated descriptors
     *
     * @return collection of obtained descriptors
     */
    @Override
    @NotNull
    public final Collection<ValueReader<?>> getCaches() {
        return cacheDescriptors.values();
    }

    @NotNull
    protected final TtlCache getMapCache(final String mapKey) {
        // Throws NullPointerException naming the unformatted key when nothing is stored under the
        // formatted one.
        return Objects.requireNonNull(mapCaches.get(KeyFormatter.format(mapKey)), "ttl map doesn't exist: " + mapKey);
    }

    @NotNull
    @Override
    public final CompletableFuture<Long> removeElements(final String mapKey, final String... elementKey) {
        // Uses mapKey as given rather than a ValueReader name; the future holds how many of the
        // keys were removed.
        final RMapCache<String, String> map = redisson.getMapCache(mapKey);
        return map.fastRemoveAsync(elementKey).toCompletableFuture();
    }

    @NotNull
    @Override
    public final <T> CompletableFuture<Void> put(@NotNull final ValueReader<T> initializer, @NotNull final RedisPublishable redisPublishable) {
        final String json;

        // A serialization failure is logged and the future completes normally with null, so the
        // caller sees no error.
        try {
            json = RedisPublishable.wrap(redisPublishable).toString();
        } catch (Throwable ex) {
            PluginCore.logError("Failed to create json from redis publishable", ex);
            return CompletableFuture.completedFuture(null);
        }

        // The map is named after the reader; the entry goes under getId with a ttl of getCacheTime
        // seconds.
        final RMapCache<String, String> map = redisson.getMapCache(initializer.getName());

        // fastPutAsync yields whether the key was new; thenApply drops that so the result is Void.
        return map.fastPutAsync(redisPublishable.getId(),
                        json,
                        initializer.getCacheTime(),
                        TimeUnit.SECONDS)
                .toCompletableFuture()
                .thenApply(v -> null);
    }

    @NotNull
    @Override
    public final <T> CompletableFuture<Void> putAll(@NotNull final ValueReader<T> initializer, @NotNull final Collection<RedisPublishable> redisPublishable) {
        // An empty collection completes at once without touching Redis.
        if (redisPublishable.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }

        final RMapCache<String, String> map = redisson.getMapCache(initializer.getName());
        final Map<String, String> m = new HashMap<>();

        // An element that fails to serialize is logged and left out while the rest are still
        // written; with three elements and one failing, two entries are put.
        redisPublishable.forEach(r -> {
            try {
                m.put(r.getId(), RedisPublishable.wrap(r).toString());
            } catch (Throwable ex) {
                PluginCore.logError("Failed to create json from redis publishable", ex);
            }
        });

        // All entries share the same ttl taken from the reader.
        return map.putAllAsync(m, initializer.getCacheTime(), TimeUnit.SECONDS).toCompletableFuture();
    }

    /**
     * Get an object from the cache.
     *
     * @param initializer the initializer
     * @param elementKey  the element key
     * @return object
     */
    @NotNull
    @Override
    public final <T> CompletableFuture<T> get(@NotNull final ValueReader<T> initializer, @NotNull final String elementKey) {
        final RMapCache<String, String> map = redisson.getMapCache(initializer.getName());

        return map.getAsync(elementKey)
                .toCompletableFuture()
                .thenApply(res -> {
                    // A missing or expired key resolves to null, not an error.
                    if (res == null) {
                        return null;
                    }

                    try {
                        final JsonObject jsonObject = JsonParser.parseString(res).getAsJsonObject();
                        // Only the "object" part of the wrapper is given to the loader; unlike
                        // handleUpdate, the sender's server name is not checked here.
                        return initializer.load(new JsonDataAccessor(jsonObject.getAsJsonObject("object"), DataSourceType.REDIS));
                    } catch (Exception e) {
                        PluginCore.logError("Failed to parse object from json", e);
                        return null;
                    }
                });
    }

    /**
     * Any throwable from the handler is logged and swallowed, so it never escapes the Redisson
     * listener or the executor task.
     */
    private static <T extends RedisPayload<V>, V> void dispatch(RedisTopic<T, V> redisTopic, CharSequence channel, T payload) {
        try {
            if (redisTopic.isAsync()) {
                PluginCore.logInfo("Received topic from redis: " + redisTopic.getKey().toString());
            }

            redisTopic.onMessage(channel, payload);
        } catch (Throwable ex) {
            PluginCore.logError("Failed to handle redis topic: " + redisTopic.getKey().toString(), ex);
        }
    }

    @Override
    @NotNull
    public String getStatus() {
        return "Connected";
    }

    @Override
    public <T extends RedisPayload<V>, V> void addTopic(@NotNull RedisTopic<T, V> topic) {
        final Enum<?> key = topic.getKey();

        // Checked before a listener is attached, so a repeated key never adds a second listener
        // for the same channel.
        if (getTopic(key) != null) {
            throw new IllegalStateException("Redis topic already registered: " + key.toString());
        }

        final String name = key.toString();
        final RTopic rTopic = getRedisson().getTopic(name);

        rTopic.addListener(String.class, (channel, msg) -> {
            T payload;

            try {
                final JsonObject jsonObject = JsonParser.parseString(msg).getAsJsonObject();
                // The message must carry a "server" JSON object; if it is missing or not an
                // object, the throw is logged as an invalid payload and the message is dropped.
                final JsonObject server = jsonObject.get("server").getAsJsonObject();
                payload = topic.deserialize(server, jsonObject);
            } catch (Throwable ex) {
                PluginCore.logError("Received invalid Redis payload", ex);
                return;
            }

            // deserialize may return null to drop a message quietly.
            if (payload == null) {
                return;
            }
            if (!payload.isForThisServer()) return;

            // With an executor, handling runs off the Redisson listener thread; without one, it
            // runs inline on that thread.
            Executor executor = topic.getExecutor();

            if (executor != null) {
                CompletableFuture.runAsync(() -> dispatch(topic, channel, payload), executor);
            } else {
                dispatch(topic, channel, payload);
            }
        });
        // Goes into the shared registry only after the listener is attached; registerTopic still
        // throws on a duplicate name.
        registerTopic(topic);
    }

    @NotNull
    @Override
    public <V> CompletableFuture<Long> publish(@NotNull Enum<?> key, @NotNull RedisPayload<V> payload) {
        final RedisTopic<?, V> redisTopic = requireTopic(key);

        // A plain payload on a batched topic is queued for the scheduled flusher and resolves to 0
        // without publishing; BatchPayload instances are published directly.
        if (redisTopic instanceof BatchedRedisTopic<?, ?> batchedTopic
                && !(payload instanceof BatchPayload)) {
            @SuppressWarnings("unchecked")
            final BatchedRedisTopic<?, V> typed = (BatchedRedisTopic<?, V>) batchedTopic;
            typed.enqueue(payload);
            return CompletableFuture.completedFuture(0L);
        }

        final String name = redisTopic.getKey().toString();
        final RTopic rTopic = getRedisson().getTopic(name);

        // Resolves to Redisson's receiver count; only after a successful publish is the payload
        // also delivered locally through sendLocal, so a failed publish skips local delivery.
        return rTopic.publishAsync(payload.toJson().toString())
                .toCompletableFuture()
                .thenApply(vv -> {
                    redisTopic.sendLocal(payload.getPayload());

                    if (redisTopic.isAsync()) {
                        PluginCore.logInfo("Published to topic: " + key.toString());
                    }
                    return vv;
                });
    }

    @NotNull
    public RedissonClient getRedisson() {
        return redisson;
    }

    protected abstract Collection<RedisTopic<?, ?>> createTopics();

    @Override
    public void close() {
        if (redisson != null) {
            PluginCore.logInfo("Closing Redis...");
            redisson.shutdown();
        }
    }

    public RLiveObjectService getLiveObjects() {
        return liveObjects;
    }

    @NotNull
    public final Collection<ValueReader<?>> getCacheDescriptors() {
        return cacheDescriptors.values();
    }

    @Override
    public <V> void subscribe(@NotNull ValueReader<V> initializer) {
        String mapKey = initializer.getName();
        final RMapCache<String, String> map = redisson.getMapCache(mapKey);

        // Created and updated events both go to handleUpdate; no listener is added for removal or
        // expiry.
        map.addListenerAsync((EntryCreatedListener<String, String>) event -> {
            handleUpdate(initializer, event.getKey(), event.getValue());
        }).thenCombine(map.addListenerAsync((EntryUpdatedListener<String, String>) event ->
                        handleUpdate(initializer, event.getKey(), event.getValue())),
                (a, b) -> {
                    // Runs only when both listener registrations complete, so if either fails the
                    // reader is never listed by getCaches.
                    cacheDescriptors.put(mapKey, initializer);
                    return null;
                });
    }

    protected abstract void onConnected();

    private <V> void handleUpdate(ValueReader<V> initializer, String key, String value) {
        JsonObject jsonObject;

        try {
            jsonObject = JsonParser.parseString(value).getAsJsonObject();
        } catch (Exception e) {
            PluginCore.logError("Failed to parse object from json", e);
            return;
        }

        // The wrapper's "server" string is compared with this server's configured name; equal
        // means this server wrote it.
        if (!RedisPublishable.isFromOtherServer(jsonObject)) {
            return; // ignore updates sent by this server
        }

        // Loading runs on the shared RedisTopic executor; a null load result means populate is not
        // called.
        CompletableFuture.runAsync(() -> {
            JsonDataAccessor jsonObjectWrapper;
            V v;

            try {
                jsonObjectWrapper = new JsonDataAccessor(jsonObject.getAsJsonObject("object"), DataSourceType.REDIS);
                v = initializer.load(jsonObjectWrapper);
            } catch (Throwable ex) {
                PluginCore.logError("Failed to parse redis object: " + initializer.getName(), ex);
                return;
            }

            if (v != null) {
                PluginCore.logInfo("Received Redis update for initializer: " + initializer.getName() + " Key: " + key);
                initializer.populate(v, jsonObjectWrapper);
            }
        }, RedisTopic.executor)
                .exceptionally(ex -> {
                    PluginCore.logError("Failed to process redis obj update", ex);
                    return null;
                });
    }

    @Override
    public void connect(@NotNull ClassLoader classLoader) {
        PluginCore.logInfo("Connecting to Redis (db-index: " + config.databaseIndex + ")...");

        final Config redissonConfig = new Config();
        // The codec is built with the caller's class loader, and thread class loaders are turned
        // off, so Jackson resolves classes through that loader.
        SingleServerConfig cfg = redissonConfig.setCodec(new JsonJacksonCodec(classLoader))
                .setUseThreadClassLoader(false)
                .useSingleServer();

        // Only ":" plus the port is appended, so address must already hold whatever prefix
        // Redisson needs; for example address "x" and port 6379 give "x:6379".
        cfg.setDatabase(config.databaseIndex)
                .setAddress(config.address + ":" + config.port);

        // A blank or space-only username or password is treated as absent, so a server without
        // auth is not sent one.
        if (!config.username.replace(" ", "").isEmpty()) {
            cfg.setUsername(config.username);
        }

        if (!config.password.replace(" ", "").isEmpty()) {
            cfg.setPassword(config.password);
        }

        // On failure this returns with connected still false and no caches or topics registered.
        try {
            redisson = Redisson.create(redissonConfig);
        } catch (Throwable ex) {
            PluginCore.logError("Failed to connect to redis", ex);
            return;
        }

        this.connected = true;
        PluginCore.logInfo("Connected to Redis.");
        PluginCore.logInfo("Registering redis services...");

        // Caches subscribe first, then topics register, then onConnected runs, so a subclass hook
        // can rely on both.
        this.liveObjects = redisson.getLiveObjectService();

        getDefaultCaches().forEach(this::subscribe);

        registerTopics(createTopics());
        onConnected();

        // The flusher runs every 2 seconds after a 2 second delay, and only when at least one
        // registered topic is batched.
        if (getTopics().stream().anyMatch(topic -> topic instanceof BatchedRedisTopic)) {
            TaskScheduler.schedule(new RedisTopicFlusher(), 2, 2, TimeUnit.SECONDS);

        }
        // The registry is static, so this lists topics registered by any backend instance.
        PluginCore.logInfo("Registered redis topics: " + String.join(", ", topics.keySet()));
    }
}
