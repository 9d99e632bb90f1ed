// Stand-in for the Bukkit API (org.bukkit.Tag): only the material tags the plug-in reads.
package org.bukkit;

import java.util.Set;

public interface Tag<T extends Keyed> extends Keyed {
    /**
     * Each tag here is built with an empty set, so getValues finds no material, unlike Bukkit's
     * tags, which list their members.
     */
    Tag<Material> SHULKER_BOXES = new Simple<>("shulker_boxes", Set.of());
    Tag<Material> FLOWERS = new Simple<>("flowers", Set.of());
    Tag<Material> CROPS = new Simple<>("crops", Set.of());
    Tag<Material> SAPLINGS = new Simple<>("saplings", Set.of());
    Tag<Material> CANDLES = new Simple<>("candles", Set.of());
    Tag<Material> ICE = new Simple<>("ice", Set.of());
    Tag<Material> SNOW = new Simple<>("snow", Set.of());

    Set<T> getValues();

    record Simple<T extends Keyed>(String name, Set<T> values) implements Tag<T> {
        @Override
        public NamespacedKey getKey() {
            return NamespacedKey.minecraft(name);
        }

        @Override
        public Set<T> getValues() {
            return values;
        }
    }
}
