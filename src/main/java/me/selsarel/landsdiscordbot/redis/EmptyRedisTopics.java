/*
 * Overrides getDefaultCaches with an immutable empty list, so no default ttl-map caches are
 * supplied.
 */
package me.selsarel.landsdiscordbot.redis;

import java.util.Collection;
import java.util.List;

import me.selsarel.landsdiscordbot.database.reader.ValueReader;

public class EmptyRedisTopics extends DisconnectedRedisManager {

    @Override
    public Collection<ValueReader<?>> getDefaultCaches() {
        return List.of();
    }
}
