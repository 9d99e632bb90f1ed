/*
 * Batch message holding many payloads of one topic, serialized as an "entries" array next to the
 * shared sender and target. When decoded, each entry is parsed by its topic and kept only if it is
 * for this server, so the collection may end up empty.
 */
package me.selsarel.landsdiscordbot.redis.topic.batch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

import me.selsarel.landsdiscordbot.redis.topic.RedisPayload;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BatchPayload<V> extends RedisPayload<Collection<RedisPayload<V>>> {

    public BatchPayload(Collection<RedisPayload<V>> v) {
        super(v);
    }

    public BatchPayload(@Nullable String targetServerName, Collection<RedisPayload<V>> v) {
        super(targetServerName, v);
    }

    public BatchPayload(@NotNull BatchedRedisTopic<?, V> redisTopic, @NotNull JsonObject server, @NotNull JsonObject jsonObject) {
        super(server);
        // The decoding super constructor leaves the payload null, so a fresh list is set before
        // entries are added.
        setPayload(new ArrayList<>());

        final JsonArray entries = jsonObject.getAsJsonArray("entries");

        entries.forEach(jsonElement -> {
            RedisPayload<V> p = redisTopic.parseEntry(server, jsonElement.getAsJsonObject());

            if (p.isForThisServer()) {
                payload.add(p);
            }
        });
    }

    @Override
    public @NotNull JsonObject toJson() {
        JsonObject jsonObject = super.toJson();
        JsonArray jsonArray = new JsonArray();
        payload.forEach(payload -> jsonArray.add(payload.toJson()));
        jsonObject.add("entries", jsonArray);

        return jsonObject;
    }
}
