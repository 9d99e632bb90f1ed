/*
 * Implements the Redis backend contract without any connection: reads complete with null, counts
 * complete with zero, and writes, subscriptions, topics and close do nothing. Because each method
 * still returns an already completed future, callers can chain on the results the same way they
 * would with a live backend and never block.
 */
package me.selsarel.landsdiscordbot.redis;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.database.reader.ValueReader;
import me.selsarel.landsdiscordbot.redis.topic.RedisPayload;
import me.selsarel.landsdiscordbot.redis.topic.RedisTopic;

import org.jetbrains.annotations.NotNull;

public abstract class DisconnectedRedisManager extends RedisBackend {

    public DisconnectedRedisManager() {
        // The parent needs settings, so a fixed set is passed; nothing here reads it, since
        // connect is empty.
        super(new RedisBackend.RedisSettings("disabled", 0, "disabled", "disabled", 0, "disabled", false));
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public @NotNull String getStatus() {
        return "Disconnected";
    }

    @Override
    public @NotNull CompletableFuture<Long> removeElements(String mapKey, String... elementKey) {
        // Reports zero removed elements, so callers counting removals see that nothing changed.
        return CompletableFuture.completedFuture(0L);
    }

    @Override
    public @NotNull <T> CompletableFuture<Void> put(@NotNull ValueReader<T> initializer, @NotNull RedisPublishable m) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public @NotNull <T> CompletableFuture<Void> putAll(@NotNull ValueReader<T> initializer, @NotNull Collection<RedisPublishable> redisPublishable) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public final @NotNull Collection<ValueReader<?>> getCaches() {
        // Always empty because subscribe keeps nothing.
        return Collections.emptyList();
    }

    @Override
    public <V> void subscribe(@NotNull ValueReader<V> initializer) {
    }

    @Override
    public final @NotNull <T> CompletableFuture<T> get(@NotNull ValueReader<T> initializer, @NotNull String elementKey) {
        // Completes with null for every key, so callers must treat null as a cache miss.
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void connect(@NotNull final ClassLoader classLoader) {
    }

    @Override
    public @NotNull <V> CompletableFuture<Long> publish(@NotNull Enum<?> key, @NotNull RedisPayload<V> o) {
        // Completes with zero, as no subscriber can receive the message.
        return CompletableFuture.completedFuture(0L);
    }

    @Override
    public <T extends RedisPayload<V>, V> void addTopic(@NotNull RedisTopic<T, V> topic) {
    }

    @Override
    public void close() {
    }
}
