package me.selsarel.landsdiscordbot.redis;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import me.selsarel.landsdiscordbot.database.reader.ValueReader;
import me.selsarel.landsdiscordbot.redis.topic.RedisPayload;
import me.selsarel.landsdiscordbot.redis.topic.RedisTopic;

public interface RedisMessenger {

    /**
     * Close the connection
     */
    void close();

    /**
     * Publishes a payload on the topic registered for key; the future holds a receiver count.
     */
    @NotNull
    <V> CompletableFuture<Long> publish(@NotNull Enum<?> key, @NotNull RedisPayload<V> payload);

    /**
     * Get caches
     *
     * @return caches
     */
    @NotNull
    Collection<ValueReader<?>> getCaches();

    /**
     * Remove elements from a ttl-map.
     *
     * @param mapKey     the map name
     * @param elementKey the elements' keys
     * @return how many got deleted
     */
    @NotNull
    CompletableFuture<Long> removeElements(String mapKey, String... elementKey);

    /**
     * Put an object into a ttl-map.
     *
     * @param initializer     the loader
     * @param redisPublishable the object
     * @param <T>             the object's type
     * @return async task
     */
    @NotNull
    <T> CompletableFuture<Void> put(@NotNull ValueReader<T> initializer,
                                    @NotNull RedisPublishable redisPublishable);

    /**
     * Get status
     *
     * @return status
     */
    @NotNull
    String getStatus();

    /**
     * Put an object into a ttl-map.
     *
     * @param initializer      the loader
     * @param redisPublishable the object
     * @param <T>              the object's type
     * @return async task
     */
    @NotNull
    <T> CompletableFuture<Void> putAll(@NotNull ValueReader<T> initializer,
                                       @NotNull Collection<RedisPublishable> redisPublishable);

    /**
     * Get an element from a ttl-map.
     *
     * @param initializer the loader
     * @param elementKey  the element key
     * @param <T>         the object's type
     * @return object
     */
    @NotNull
    <T> CompletableFuture<T> get(@NotNull ValueReader<T> initializer, @NotNull String elementKey);

    <T extends RedisPayload<V>, V> void addTopic(@NotNull RedisTopic<T, V> topic);

    /**
     * Caches subscribed automatically when the connection is made.
     */
    Collection<ValueReader<?>> getDefaultCaches();

    /**
     * Subscribe the loader to receive updates over redis.
     *
     * @param initializer the loader
     * @param <V>         the object's type
     */
    <V> void subscribe(@NotNull ValueReader<V> initializer);

    /**
     * The class loader is handed to the JSON codec so stored objects resolve against it.
     */
    void connect(@NotNull ClassLoader classLoader);

    /**
     * Get the configuration
     *
     * @return config
     */
    @NotNull
    RedisBackend.RedisSettings getConfig();

    /**
     * Returns null when no topic is registered under key.toString().
     */
    @Nullable
    <V> RedisTopic<?, V> getTopic(Enum<?> key);

    /**
     * Like getTopic but throws NullPointerException when the topic is missing.
     */
    @NotNull
    <V> RedisTopic<?, V> requireTopic(Enum<?> key);
}
