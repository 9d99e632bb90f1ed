/*
 * An immutable pair whose key must be non-null and whose value may be null; equals and hashCode
 * cover both parts.
 */
package me.selsarel.landsdiscordbot.util;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class Pair<K, V> {
    private final K key;
    private final V value;

    public Pair(@NotNull K key, V value) {
        this.key = Objects.requireNonNull(key, "key required");
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Pair<?, ?> other) {
            // The key is compared directly since it is never null, while Objects.equals handles a
            // null value.
            return other.key.equals(key) && Objects.equals(other.value, value);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.key, this.value);
    }

    @NotNull
    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
