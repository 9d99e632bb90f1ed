// Stand-in for the Bukkit API (org.bukkit.potion.PotionEffectType): only the effects the plug-in looks up.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class PotionEffectType {
    private static final Map<String, PotionEffectType> byName = new LinkedHashMap<>();
    public static final PotionEffectType BLINDNESS = register("BLINDNESS");
    public static final PotionEffectType CONFUSION = register("CONFUSION");
    public static final PotionEffectType HARM = register("HARM");
    public static final PotionEffectType HUNGER = register("HUNGER");
    public static final PotionEffectType POISON = register("POISON");
    public static final PotionEffectType SLOW = register("SLOW");
    public static final PotionEffectType WEAKNESS = register("WEAKNESS");
    public static final PotionEffectType WITHER = register("WITHER");
    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    private static PotionEffectType register(String name) {
        PotionEffectType type = new PotionEffectType(name);
        byName.put(name.toLowerCase(Locale.ROOT), type);
        return type;
    }

    /**
     * Only the eight names registered above resolve. Any other effect name, which Bukkit would
     * find, gives null here.
     */
    public static PotionEffectType getByName(String name) {
        return byName.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + name + "]";
    }
}
