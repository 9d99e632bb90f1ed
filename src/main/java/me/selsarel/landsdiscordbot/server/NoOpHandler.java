/*
 * Fills the RedisSettingsFactory role on DisconnectedRedisManager with no network work: teleports
 * are never pending and no default caches are offered.
 */
package me.selsarel.landsdiscordbot.server;

import java.util.Collection;
import java.util.Collections;

import me.selsarel.landsdiscordbot.redis.DisconnectedRedisManager;
import me.selsarel.landsdiscordbot.database.reader.ValueReader;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.teleport.CrossServerTeleport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NoOpHandler extends DisconnectedRedisManager implements RedisSettingsFactory {

    @Override
    public final @Nullable CrossServerTeleport findServer(@NotNull CachedPlayer playerData) {
        // No teleport is ever parked here, so callers always get null.
        return null;
    }

    @Override
    public Collection<ValueReader<?>> getDefaultCaches() {
        // Supplies an empty collection, so no value readers are added.
        return Collections.emptyList();
    }
}
