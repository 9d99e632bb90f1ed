// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataContainer): only what the plug-in calls.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    boolean has(NamespacedKey key);
}
