/*
 * Holds entries stamped with their creation time and removes those whose age reaches ttl only when
 * evictExpired runs, so get and containsKey still see expired entries until a sweep. Every
 * instance joins a shared static registry when constructed and leaves it on close, and ExpiryTask
 * walks that registry.
 */
package me.selsarel.landsdiscordbot.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.selsarel.landsdiscordbot.core.time.TimeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExpiringCache<K, V> {
    /**
     * A concurrent queue, so sweeps can iterate while caches are being created or closed.
     */
    private static final Collection<ExpiringCache<?, ?>> caches = new ConcurrentLinkedQueue<>();
    private final Map<K, TimedValue<V>> entries = new ConcurrentHashMap<>();
    private final int ttl;
    private final int maxSize;

    public static Collection<ExpiringCache<?, ?>> getCaches() {
        return caches;
    }

    public final int size() {
        return entries.size();
    }

    public final Set<Map.Entry<K, TimedValue<V>>> entries() {
        return entries.entrySet();
    }

    public ExpiringCache(int ttl) {
        this(ttl, -1);
    }

    /**
     * A max below 1, such as the default -1, disables the size limit.
     */
    public ExpiringCache(int ttl, int max) {
        this.ttl = ttl;
        this.maxSize = max;
        caches.add(this);
    }

    /**
     * Unlike remove, this skips onRemove for the dropped values.
     */
    public void removeValue(@NotNull V v) {
        Objects.requireNonNull(v, "value");
        entries.entrySet().removeIf(e -> v.equals(e.getValue().getValue()));
    }

    public final void clear() {
        entries.clear();
        onEvict();
    }

    @Nullable
    public final TimedValue<V> getEntry(K k) {
        return entries.get(k);
    }

    /**
     * Null means either no such key or a stored null value; containsKey tells them apart.
     */
    public V get(K k) {
        TimedValue<V> obj = entries.get(k);
        return obj == null ? null : obj.value;
    }

    public boolean containsKey(K k) {
        return entries.containsKey(k);
    }

    public final void close() {
        evictAll();
        caches.remove(this);
    }

    public final void evictAll() {
        // Goes through remove on a copy of the keys so each non-null value reaches onRemove;
        // onEvict is not fired.
        new ArrayList<>(this.entries.keySet()).forEach(this::remove);
    }

    public final V remove(K k) {
        TimedValue<V> obj = entries.remove(k);
        if (obj != null) {
            V value = obj.getValue();
            if (value != null) {
                onRemove(value);
            }

            return value;
        }

        return null;
    }

    public final void put(K k, V v) {
        // When full, new keys are dropped but existing keys are still replaced with a fresh
        // timestamp: with maxSize 2 holding a and b, put(c) is ignored while put(a) succeeds.
        if (maxSize < 1 || entries.size() < maxSize || entries.containsKey(k)) {
            entries.put(k, new TimedValue<>(v));
        }
    }

    protected void onRemove(V value) {
    }

    public boolean isExpired(TimedValue<V> entry) {
        return TimeUtil.secondsSince(entry.timestamp) >= ttl;
    }

    protected void onEvict() {
    }

    public final void evictExpired() {
        int before = size();
        entries.entrySet()
                .stream()
                .filter(entry -> isExpired(entry.getValue()))
                .map(Map.Entry::getKey)
                .toList()
                .forEach(this::remove);

        // onEvict fires only if the sweep actually shrank the cache.
        int after = size();
        if (before > after) {
            onEvict();
        }
    }

    public static class TimedValue<V> {
        private final long timestamp;
        private final V value;

        public V getValue() {
            return this.value;
        }

        public TimedValue(V value) {
            this.value = value;
            this.timestamp = System.currentTimeMillis();
        }
    }
}
