/*
 * Base for a named Redis channel: the enum key identifies it, subclasses turn incoming JSON into
 * typed payloads through deserialize and handle them in onMessage, and send delivers a value in a
 * given direction. All topics share one static single-thread executor, so any work submitted to it
 * across all topics runs one task at a time, in order.
 */
package me.selsarel.landsdiscordbot.redis.topic;

import com.google.gson.JsonObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.selsarel.landsdiscordbot.core.PluginCore;
import me.selsarel.landsdiscordbot.mode.Direction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RedisTopic<T extends RedisPayload<V>, V> {

    private final @NotNull Enum<?> key;

    public @Nullable Executor getExecutor() {
        return executor;
    }

    public static final Executor executor = Executors.newSingleThreadExecutor();

    public RedisTopic(@NotNull Enum<?> key) {
        this.key = key;
    }

    public boolean isAsync() {
        return true;
    }

    public final @NotNull Enum<?> getKey() {
        return this.key;
    }

    public abstract T deserialize(@NotNull JsonObject server, @NotNull JsonObject jsonObject);

    protected final void logInvalidState(String msg, RedisPayload<?> t) {
        // Wraps the payload's toString in an exception so the log carries a stack trace pointing
        // at the caller.
        PluginCore.logError(msg, new IllegalStateException("Invalid redis state: " + t.toString()));
    }

    public final void logFailure(Throwable ex) {
        PluginCore.logError("Failed to handle redis topic: " + this.key.toString(), ex);
    }

    protected abstract void send(@NotNull Direction direction, @NotNull V value);

    public final void sendLocal(@NotNull V v) {
        send(Direction.SENDER, v);
    }

    public abstract void onMessage(@NotNull CharSequence channel, @NotNull T msg);
}
