/*
 * Topic that gathers payloads in a queue and publishes them as a single batch message. enqueue may
 * be called from any thread; flush drains everything queued so far into one BatchPayload and
 * publishes it under this topic's key. On receipt, deserialize builds the batch through
 * parseEntry, and onMessage passes each kept entry to handleEntry, cast to the subclass entry
 * type.
 */
package me.selsarel.landsdiscordbot.redis.topic.batch;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.LinkedTransferQueue;

import me.selsarel.landsdiscordbot.core.PluginCore;
import me.selsarel.landsdiscordbot.mode.Direction;
import me.selsarel.landsdiscordbot.redis.topic.RedisPayload;
import me.selsarel.landsdiscordbot.redis.topic.RedisTopic;

import org.jetbrains.annotations.NotNull;

public abstract class BatchedRedisTopic<T extends RedisPayload<V>, V> extends RedisTopic<BatchPayload<V>, Collection<RedisPayload<V>>> {

    private final LinkedTransferQueue<RedisPayload<V>> queue = new LinkedTransferQueue<>();

    public BatchedRedisTopic(@NotNull Enum key) {
        super(key);
    }

    public final void enqueue(RedisPayload<V> payload) {
        queue.add(payload);
    }

    @Override
    protected void send(@NotNull Direction direction, @NotNull Collection<RedisPayload<V>> collection) {

    }

    public BatchPayload<V> createBatch(@NotNull JsonObject server, @NotNull JsonObject jsonObject) {
        return new BatchPayload<>(this, server, jsonObject);
    }

    protected abstract void handleEntry(@NotNull T entry);

    @Override
    public void onMessage(@NotNull CharSequence channel, @NotNull BatchPayload<V> msg) {
        // The cast is unchecked; parseEntry must return instances of T, or using the entry in
        // handleEntry throws a ClassCastException.
        msg.getPayload().forEach(p -> handleEntry((T) p));
    }

    protected abstract @NotNull RedisPayload<V> parseEntry(@NotNull JsonObject server, @NotNull JsonObject jsonObject);

    public final void flush() {

        if (queue.isEmpty()) {
            return;
        }

        Collection<RedisPayload<V>> redisPayloads = new ArrayList<>();
        // Entries added while the drain runs are either taken now or left queued for the next
        // flush.
        queue.drainTo(redisPayloads);

        PluginCore.getInstance().getCache().publish(this.getKey(), new BatchPayload(redisPayloads));
    }

    @Override
    public BatchPayload deserialize(@NotNull JsonObject server, @NotNull JsonObject jsonObject) {
        return createBatch(server, jsonObject);
    }
}
