// Stand-in server: an in-memory PersistentDataContainer for items and entities.
package standin.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class StandinPersistentDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // Unlike CraftBukkit, nothing is null-checked and the primitive stays in memory instead of
        // an NBT tag.
        values.put(key, type.toPrimitive(value, this));
    }

    @Override
    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    StandinPersistentDataContainer copy() {
        StandinPersistentDataContainer copy = new StandinPersistentDataContainer();
        copy.values.putAll(new HashMap<>(values));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandinPersistentDataContainer other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
