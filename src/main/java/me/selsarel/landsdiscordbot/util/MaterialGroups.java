/*
 * Holds shared static lookup sets of materials, entity types, inventory types, biomes and potion
 * effects, filled by name so the same code runs on server versions that lack some of those names.
 * initSets fills the sets and must run before any of them is read; until then every set is empty.
 * Each name is resolved with valueOf, a tag lookup or getByName, and a name the running server
 * lacks is skipped instead of aborting the rest. The monster and animal sets can be set from
 * config lists through addEntityTypes, while the other sets use only built-in names.
 */
package me.selsarel.landsdiscordbot.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.selsarel.landsdiscordbot.core.CorePlugin;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Biome;
import org.bukkit.entity.EntityType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.Nullable;

public class MaterialGroups {

    /**
     * Filled in initSets, which also copies chests and furnaces into containers.
     */
    public static final Set<Material> chests = new HashSet<>();
    public static final Set<Material> furnaces = new HashSet<>();

    public static final Set<Material> redstoneItems = new HashSet<>();
    public static final Set<Material> dyes = new HashSet<>();
    public static final Set<Material> plants = new HashSet<>();
    public static final Set<Material> pottedPlants = new HashSet<>();
    public static final Set<Material> crops = new HashSet<>();
    public static final Set<Material> candleCakes = new HashSet<>();

    public static final Set<Material> containers = new HashSet<>();
    public static final Set<Material> candles = new HashSet<>();
    public static final Set<Material> buckets = new HashSet<>();
    public static final Set<Material> spawnEggs = new HashSet<>();
    public static final Set<Material> iceAndSnow = new HashSet<>();

    /**
     * monsters and animals come from the config keys entities.monsters and entities.animals, with
     * the built-in names as fallback; boats and spiders always use the built-in names.
     */
    public static final Set<EntityType> monsters = new HashSet<>();
    public static final Set<EntityType> animals = new HashSet<>();
    public static final Set<EntityType> boats = new HashSet<>();
    public static final Set<InventoryType> inventoryTypes = new HashSet<>();
    public static final Set<Biome> waterBiomes = new HashSet<>();
    public static final Set<Biome> caveBiomes = new HashSet<>();

    public static final Set<PotionEffectType> harmfulEffects = new HashSet<>();

    public static final Set<EntityType> spiders = new HashSet<>();

    /**
     * The private constructor keeps this a holder of static sets only.
     */
    private MaterialGroups() {
    }

    /**
     * Order matters here: chests and furnaces are filled before they are copied into containers,
     * and waterBiomes before it is copied into caveBiomes. A second call adds into the same sets;
     * HashSet absorbs the repeats.
     */
    public static void initSets() {
        for (String type : new String[]{"CHEST", "TRAPPED_CHEST", "ENDER_CHEST"}) {
            try {
                chests.add(Material.valueOf(type));
            } catch (IllegalArgumentException ignored) {
            }
        }

        for (String type : new String[]{"FURNACE", "BLAST_FURNACE", "SMOKER"}) {
            try {
                furnaces.add(Material.valueOf(type));
            } catch (IllegalArgumentException ignored) {
            }
        }

        // addAll copies the current members, so containers is a superset of chests and furnaces as
        // they stand at this point.
        containers.addAll(chests);
        containers.addAll(furnaces);

        // Throwable is caught so that a tag missing from an older server API, which fails with an
        // Error rather than an exception, only leaves the set without those members.
        try {
            containers.addAll(Tag.SHULKER_BOXES.getValues());
        } catch (Throwable ignored) {

        }

        // ENDER_CHEST and FURNACE were already added through chests and furnaces; the set keeps a
        // single copy of each.
        addMaterials(containers, "ENDER_CHEST", "BARREL", "FURNACE", "HOPPER", "BREWING_STAND", "DISPENSER", "DROPPER");

        for (String type : new String[]{"NETHER_WART", "REDSTONE", "GLOWSTONE_DUST", "FERMENTED_SPIDER_EYE", "GUNPOWDER", "DRAGON_BREATH", "SUGAR"}) {
            try {
                redstoneItems.add(Material.valueOf(type));
            } catch (IllegalArgumentException ignored) {
            }
        }

        for (String type : new String[]{"INK_SAC", "GLOW_INK_SAC", "BLACK_DYE", "BLUE_DYE",
                "RED_DYE", "BROWN_DYE", "CYAN_DYE", "GRAY_DYE", "GREEN_DYE", "LIGHT_BLUE_DYE",
                "LIGHT_GRAY_DYE", "WHITE_DYE", "ORANGE_DYE", "MAGENTA_DYE", "YELLOW_DYE",
                "LIME_DYE", "PINK_DYE", "PURPLE_DYE"}) {
            try {
                dyes.add(Material.valueOf(type));
            } catch (IllegalArgumentException ignored) {
            }
        }

        //plants
        try {
            plants.addAll(Tag.FLOWERS.getValues());
        } catch (Throwable ignored) {
        }

        for (String type : new String[]{"AIR", "CAVE_AIR", "VOID_AIR", "FERN", "LARGE_FERN", "VINE"}) {
            try {
                plants.add(Material.valueOf(type));
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Scanning every Material constant by its name prefix picks up potted variants that newer
        // versions add without listing them here.
        for (Material material : Material.values()) {
            if (material.toString().startsWith("POTTED_")) {
                pottedPlants.add(material);
            }
        }

        try {
            crops.addAll(Tag.CROPS.getValues());
        } catch (Throwable ignored) {
        }

        try {
            crops.addAll(Tag.SAPLINGS.getValues());
        } catch (Throwable ignored) {
        }

        for (String s : new String[]{"SWEET_BERRIES", "CACTUS", "SUGAR_CANE", "NETHER_WART",
                "COCOA_BEANS", "BROWN_MUSHROOM", "RED_MUSHROOM", "ATTACHED_PUMPKIN_STEM",
                "ATTACHED_MELON_STEM", "MELON", "PUMPKIN", "VINE", "TWISTING_VINES", "WEEPING_VINES",
                "WEEPING_VINES_PLANT", "GLOW_LICHEN", "MANGROVE_PROPAGULE", "SCULK_VEIN", "SCULK_VEIN",
                "BAMBOO_SAPLING"}) {
            try {
                crops.add(Material.valueOf(s));
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Same name scan as for potted plants, by suffix: PIG_SPAWN_EGG ends with _SPAWN_EGG and
        // is added, while EGG is not.
        for (Material material : Material.values()) {
            if (material.toString().endsWith("_SPAWN_EGG")) {
                spawnEggs.add(material);
            }
        }

        addMaterials(candleCakes, "BLACK_CANDLE_CAKE", "BLUE_CANDLE_CAKE", "BROWN_CANDLE_CAKE", "CAKE",
                "CANDLE_CAKE", "CYAN_CANDLE_CAKE", "GRAY_CANDLE_CAKE", "GREEN_CANDLE_CAKE",
                "LIGHT_BLUE_CANDLE_CAKE", "LIGHT_GRAY_CANDLE_CAKE", "LIME_CANDLE_CAKE", "MAGENTA_CANDLE_CAKE",
                "ORANGE_CANDLE_CAKE", "PINK_CANDLE_CAKE", "PURPLE_CANDLE_CAKE", "RED_CANDLE_CAKE",
                "WHITE_CANDLE_CAKE", "YELLOW_CANDLE_CAKE");

        addMaterials(buckets, "AXOLOTL_BUCKET", "COD_BUCKET", "PUFFERFISH_BUCKET", "SALMON_BUCKET",
                "TADPOLE_BUCKET", "TROPICAL_FISH_BUCKET");

        // The repeated CREEPER and names such as SKELETON_HORSE, which also appear in animals, are
        // harmless. A set holds each type once, and the two sets are independent.
        addEntityTypes("entities.monsters", monsters, "BLAZE", "CAVE_SPIDER", "CREEPER", "CREEPER",
                "DROWNED", "ELDER_GUARDIAN", "ENDER_DRAGON", "ENDERMAN", "ENDERMITE",
                "EVOKER", "GHAST", "GIANT", "GUARDIAN", "HUSK", "ILLUSIONER",
                "MAGMA_CUBE", "PHANTOM", "PIG_ZOMBIE", "PILLAGER", "RAVAGER",
                "SHULKER", "SHULKER_BULLET", "SILVERFISH", "SKELETON", "SKELETON_HORSE",
                "SLIME", "SPIDER", "STRAY", "VEX", "VINDICATOR", "WITCH",
                "WITHER", "WITHER_SKELETON", "ZOMBIE", "ZOMBIE_HORSE", "ZOMBIE_VILLAGER",
                "PIGLIN", "PIGLIN_BRUTE", "ZOMBIFIED_PIGLIN", "HOGLIN",
                "WARDEN", "IRON_GOLEM", "SNOWMAN", "BOGGED", "BREEZE");

        addEntityTypes("entities.animals", animals, "BAT", "CAT", "CHICKEN", "COD", "COW",
                "DOLPHIN", "DONKEY", "FOX", "HORSE", "LLAMA", "MULE",
                "MUSHROOM_COW", "OCELOT", "PANDA", "PARROT",
                "PIG", "POLAR_BEAR", "PUFFERFISH", "RABBIT", "SALMON",
                "SHEEP", "SQUID", "TROPICAL_FISH", "TURTLE", "WOLF",
                "STRIDER", "SKELETON_HORSE", "ZOMBIE_HORSE", "BEE",
                "WANDERING_TRADER", "GOAT", "AXOLOTL", "GLOW_SQUID",
                "ALLAY", "FROG", "TADPOLE", "SNIFFER", "CAMEL");

        // A null key skips the config lookup, so only the listed defaults that exist on this
        // server are added.
        addEntityTypes(null, boats, "BOAT", "CHEST_BOAT");
        addEntityTypes(null, spiders, "SPIDER", "CAVE_SPIDER");

        try {
            candles.addAll(Tag.CANDLES.getValues());
        } catch (Throwable ignored) {
        }

        for (String inv : new String[]{"BARREL", "BLAST_FURNACE", "BREWING", "CHEST",
                "COMPOSTER", "DISPENSER", "DROPPER", "FURNACE", "HOPPER", "SHULKER_BOX",
                "SMOKER"}) {
            try {
                inventoryTypes.add(InventoryType.valueOf(inv));
            } catch (IllegalArgumentException ignored) {
            }
        }

        for (String s : new String[]{"OCEAN", "COLD_OCEAN", "DEEP_OCEAN", "DEEP_COLD_OCEAN",
                "DEEP_FROZEN_OCEAN", "DEEP_LUKEWARM_OCEAN", "FROZEN_OCEAN", "LUKEWARM_OCEAN",
                "WARM_OCEAN", "RIVER", "FROZEN_RIVER", "STONY_SHORE", "BEACH", "SNOWY_BEACH"}) {
            try {
                waterBiomes.add(Biome.valueOf(s));
            } catch (IllegalArgumentException ignored) {

            }
        }

        // caveBiomes starts as a copy of waterBiomes, then gains whichever of the two cave biomes
        // this server knows.
        caveBiomes.addAll(waterBiomes);

        for (String s : new String[]{"DRIPSTONE_CAVES", "LUSH_CAVES"}) {
            try {
                caveBiomes.add(Biome.valueOf(s));
            } catch (IllegalArgumentException ignored) {

            }
        }

        // getByName returns null for an unknown name instead of throwing, so a null check takes
        // the place of a try/catch.
        for (String s : new String[]{"BLINDNESS", "CONFUSION", "HARM", "HUNGER",
                "DOLPHINS_GRACE", "INCREASE_DAMAGE", "POISON", "SLOW",
                "SLOW_DIGGING", "UNLUCK", "WEAKNESS", "WITHER"}) {
            PotionEffectType type = PotionEffectType.getByName(s);

            if (type != null) {
                harmfulEffects.add(type);
            }
        }

        // These two lookups each catch one specific type, NullPointerException here and
        // NoSuchFieldError below. Any other failure propagates out of initSets.
        try {
            iceAndSnow.addAll(Tag.ICE.getValues());
        } catch (NullPointerException ignored) {
        }

        try {
            iceAndSnow.addAll(Tag.SNOW.getValues());
        } catch (NoSuchFieldError ignored) {
        }
    }

    /**
     * Resolves each name with Material.valueOf and drops names this server does not define without
     * logging. The other materials already in the set are kept.
     */
    private static void addMaterials(Set<Material> set, String... arr) {
        for (String s : arr) {
            try {
                set.add(Material.valueOf(s));
            } catch (IllegalArgumentException ignored) {

            }
        }
    }

    /**
     * Same pattern as addMaterials, for InventoryType names.
     */
    private static void addInventoryTypes(Set<InventoryType> set, String... arr) {
        for (String s : arr) {
            try {
                set.add(InventoryType.valueOf(s));
            } catch (IllegalArgumentException ignored) {

            }
        }
    }

    // Reads entity types from the config list at key; "default" also adds the given defaults.
    private static void addEntityTypes(@Nullable String key, Set<EntityType> set, String... arr) {
        // When key is null, list stays null and the method falls through to adding every default
        // name.
        List<String> list = key == null ? null : CorePlugin.getInstance().getConfiguration().getStringList(key);
        boolean hasDef;

        // When a config list exists, the defaults are added only if one entry is "default". For
        // example, ["zombie", "default"] adds ZOMBIE plus all defaults, ["zombie"] adds only
        // ZOMBIE, and an empty list adds nothing.
        if (list != null) {
            hasDef = false;

            for (String type : list) {
                if (type.equalsIgnoreCase("default")) {
                    hasDef = true;
                } else {
                    try {
                        // Config entries are upper-cased before lookup, so "creeper" matches
                        // CREEPER. An unknown entry is logged and skipped, whereas unknown default
                        // names below are skipped silently.
                        set.add(EntityType.valueOf(TextUtil.toUpper(type)));
                    } catch (IllegalArgumentException e) {
                        CorePlugin.logWarning("Invalid entity type in config: " + type);
                    }
                }
            }
        } else {
            hasDef = true;
        }

        if (hasDef) {
            for (String s : arr) {
                try {
                    set.add(EntityType.valueOf(s));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }
}
