/*
 * Records when each key was last touched and periodically asks the shared Redis backend to remove,
 * from the map under the formatted prefix, each key untouched for at least ttl seconds. The check
 * is scheduled in the constructor with ttl in seconds as its timing, and touch or removeKeys may
 * run concurrently with it because the map is concurrent.
 */
package me.selsarel.landsdiscordbot.redis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.core.PluginCore;
import me.selsarel.landsdiscordbot.core.scheduler.TaskScheduler;
import me.selsarel.landsdiscordbot.core.time.KeyFormatter;
import me.selsarel.landsdiscordbot.core.time.TimeUtil;

public class TtlCache {

    private final int ttl;
    private final String keyPrefix;
    private final Map<String, Long> entries = new ConcurrentHashMap<>();

    public TtlCache(String mapKey, int ttl) {
        this.ttl = ttl;
        this.keyPrefix = KeyFormatter.format(mapKey);
        TaskScheduler.schedule(this::evictExpired, ttl, ttl, TimeUnit.SECONDS);
    }

    public final void removeKeys(String... key) {
        for (String s : key) {
            entries.remove(s);
        }
    }

    public final void touch(String key) {
        entries.put(key, System.currentTimeMillis());
    }

    public final String getKeyPrefix() {
        return keyPrefix;
    }

    private void evictExpired() {
        Collection<String> toRemove = new ArrayList<>();

        for (Map.Entry<String, Long> entry : entries.entrySet()) {
            long lastTouched = entry.getValue();

            // Example: with ttl 30, a key touched 31 seconds ago is collected, while one touched
            // 29 seconds ago waits for a later pass.
            if (TimeUtil.secondsSince(lastTouched) >= ttl) {
                toRemove.add(entry.getKey());
            }
        }

        RedisBackend redisDataCache = PluginCore.getInstance().getCache();
        toRemove.forEach(remove -> redisDataCache.removeElements(keyPrefix, remove));
    }
}
