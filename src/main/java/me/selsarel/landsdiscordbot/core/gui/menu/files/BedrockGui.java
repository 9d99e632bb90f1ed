/*
 * Loads locale-specific GUI menu definitions from configuration files into menus and item configs,
 * and keeps one loader per locale in a static registry. init clears that registry, loads every
 * locale through the given factory, and records the default loader. forSender, forPlayer and
 * forLocale pick a loader by full locale, then by language, then fall back to the default. While
 * loading, menus and items can inherit size, range, items, material, name, lore and other settings
 * from the common menu, but only once the common menu exists. parseItem turns one item section
 * into either a slot-bound button or an unbound child or entry config, together with its
 * untranslated lore.
 */
package me.selsarel.landsdiscordbot.core.gui.menu.files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.item.ItemUtils;
import me.selsarel.landsdiscordbot.item.menu.base.impl.AbstractMenuItem;
import me.selsarel.landsdiscordbot.gui.menu.AbstractMenuLoader;
import me.selsarel.landsdiscordbot.gui.menu.EnchantmentData;
import me.selsarel.landsdiscordbot.core.gui.menu.MenuOverride;
import me.selsarel.landsdiscordbot.framework.gui.element.type.ItemType;
import me.selsarel.landsdiscordbot.forms.items.BaseItemConfig;
import me.selsarel.landsdiscordbot.forms.items.FormButton;
import me.selsarel.landsdiscordbot.forms.items.ItemConfig;
import me.selsarel.landsdiscordbot.forms.items.UnboundItemConfig;
import me.selsarel.landsdiscordbot.menus.MenuType;
import me.selsarel.landsdiscordbot.menus.types.AutoCorrectMenu;
import me.selsarel.landsdiscordbot.menus.types.BaseMenu;
import me.selsarel.landsdiscordbot.menus.types.SimpleMenu;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.language.LocaleBase;
import me.selsarel.landsdiscordbot.actor.Actor;
import me.selsarel.landsdiscordbot.util.TextUtil;
import me.selsarel.landsdiscordbot.ranges.IntRange;
import me.selsarel.landsdiscordbot.ranges.IntervalRange;
import me.selsarel.landsdiscordbot.ranges.SingleRange;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentWrapper;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BedrockGui extends AbstractMenuLoader<BaseMenu, ItemConfig, AbstractMenuItem, BaseItemConfig> {

    /**
     * Fallback returned by getSkull for any id without a configured skull; it is one static stack,
     * so every such call receives the same instance.
     */
    private final static ItemStack defaultHead = new ItemStack(Material.PLAYER_HEAD);
    /**
     * Items from the "physical" section, keyed by lower-cased id and cleared on every reload.
     */
    private final Map<String, BaseItemConfig> physicalItems = new HashMap<>();
    /**
     * Lower-cased skull key mapped to its item stack; reload does not clear this map, so an entry
     * is replaced only when the same key is set again.
     */
    private final Map<String, ItemStack> skulls = new HashMap<>();
    /**
     * Items from the "additional" section, keyed by lower-cased id and cleared on every reload.
     */
    private final Map<String, BaseItemConfig> additionalItems = new HashMap<>();

    /**
     * When positive, lore is wrapped to this width through ItemUtils; zero or negative only
     * colour-translates each line.
     */
    private final int maxLore;
    /**
     * Built from the "common" section or from built-in defaults; its items are copied into every
     * other menu, and it supplies fallback values for items with the same id.
     */
    private AutoCorrectMenu commonMenu;

    /**
     * Registry shared by all loaders and keyed by locale string; init refills it from scratch.
     */
    private static final Map<String, BedrockGui> instances = new HashMap<>();
    private static BedrockGui defaultInstance;

    public static Collection<BedrockGui> getMenuFile() {
        return instances.values();
    }

    public static void clearInstances() {
        instances.clear();
    }

    /**
     * Non-player senders, and players whose platform locale is null, get the default loader.
     */
    public static BedrockGui forSender(@Nullable CommandSender player) {
        if (player instanceof Player p) {
            final Locale locale = CorePlugin.getPlatform().getLocale(p);
            if (locale == null) {
                return getInstance();
            }
            return forLocale(locale);
        } else {
            return getInstance();
        }
    }

    /**
     * A null actor gets the default loader; otherwise the actor's locale is resolved through
     * forLocale.
     */
    public static BedrockGui forPlayer(@Nullable Actor player) {
        if (player == null) {
            return getInstance();
        }

        return forLocale(player.getLocale());
    }

    public BedrockGui getDefault() {
        return defaultInstance;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    public static BedrockGui getInstance() {
        return defaultInstance;
    }

    public static BedrockGui forLocale(@NotNull Locale locale) {
        // The full locale, such as "en_us" (keys are stored lower-cased), is tried first, then the
        // language alone, then the default instance.
        BedrockGui m = instances.get(TextUtil.toLower(locale.toString()));
        // Example: for locale en_US, "en_us" is looked up first; if only "en" was loaded, that
        // loader is returned instead.
        if (m == null) {
            m = instances.get(locale.getLanguage());
        }

        return m == null ? getInstance() : m;
    }

    public BedrockGui getMenuFor(Locale locale) {
        return null;
    }

    /**
     * The registry is cleared first so loaders from an earlier init do not survive; the default
     * loader and the registry keys both come from the load result.
     */
    public static void init(Plugin plugin, String defLang, Function<String, BedrockGui> factory) {
        clearInstances();
        final LocaleBase.LocaleLoadResult response = loadLocales(LocaleBase.LocaleType.GUI, plugin, getLanguageFolder(plugin), defLang, new String[]{}, factory::apply);
        defaultInstance = (BedrockGui) response.defaultLocale;
        response.localeBases.forEach((key, value) -> instances.put(key, (BedrockGui) value));
    }

    /**
     * maxLore is kept for lore wrapping, while language, folder and header are fields inherited
     * from the superclass and are assigned after its constructor runs.
     */
    public BedrockGui(Plugin plugin, String folder, String language, int maxLore, String[] patches) {
        super(plugin, folder, language, "gui", patches);
        this.maxLore = maxLore;
        this.language = language;
        this.folder = folder;
        this.header = """
                Here you can edit all GUI menus.
                
                If you encounter any issues or have questions:
                Discord: https://discord.example/invite
                
                Wiki: https://wiki.example/gui-menus""";
    }

    @Nullable
    public final BaseItemConfig getAdditionalItem(final String id) {
        // Lookup is case-insensitive because keys are stored lower-cased; returns null when the id
        // is absent.
        return this.additionalItems.get(TextUtil.toLower(id));
    }

    public final BaseMenu getCommonMenu() {
        return commonMenu;
    }

    @NotNull
    public final BaseItemConfig getPhysicalItem(final String key) {
        // Unlike getAdditionalItem, a missing key throws a NullPointerException naming the key
        // instead of returning null.
        return Objects.requireNonNull(this.physicalItems.get(TextUtil.toLower(key)), "physical item does not exist: " + key);
    }

    @NotNull
    public final ItemStack getSkull(final String id) {
        return this.skulls.getOrDefault(TextUtil.toLower(id), defaultHead);
    }

    public final void setSkull(final String key, final String value) {
        // The value is first read as a Material name, upper-cased, so "player_head" resolves to
        // PLAYER_HEAD; any other value goes to ItemUtils.materialOrSkull. The key is lower-cased,
        // which makes getSkull case-insensitive.
        try {
            final Material material = Material.valueOf(TextUtil.toUpper(value));
            this.skulls.put(TextUtil.toLower(key), new ItemStack(material));
        } catch (final IllegalArgumentException ex) {
            this.skulls.put(TextUtil.toLower(key), ItemUtils.materialOrSkull(value));
        }
    }

    @Override
    protected final void reload(@Nullable final String folder, @Nullable final String language) {
        // Both item maps are emptied before the superclass reload refills them, so ids removed
        // from the file do not linger; skulls and the common menu are left untouched here.
        this.physicalItems.clear();
        this.additionalItems.clear();
        super.reload(folder, language);
    }

    /**
     * An empty list is returned as is. Without a positive maxLore the lines are translated in
     * place, so the argument must be mutable; parseItem passes a fresh copy for this reason.
     */
    private List<String> wrapLore(final List<String> oldLore) {
        if (oldLore.isEmpty()) {
            return oldLore;
        }
        if (this.maxLore > 0) {
            return ItemUtils.wrapLore(oldLore, maxLore);
        } else {
            for (int i = 0; i < oldLore.size(); i++) {
                oldLore.set(i, TextUtil.translate(oldLore.get(i)));
            }
            return oldLore;
        }
    }

    @Override
    protected void applyMenuDefaults(FileConfiguration fc, Map defaults, Collection removed, Map commonSounds_click, Map commonSounds_set) {
        final ConfigurationSection commonSec = fc.getConfigurationSection("common");
        if (commonSec != null) {
            this.commonMenu = (AutoCorrectMenu) loadMenu(fc, commonSec, "common", true, MenuType.COMMON, defaults, removed, commonSounds_click, commonSounds_set);
        } else {
            // Without a "common" section the common menu is a 45-slot AutoCorrectMenu with no
            // items, an interval range built from 10 and 36, an empty title and auto-correct
            // turned off.
            this.commonMenu = new AutoCorrectMenu("common", Collections.emptyMap(), 45, new IntervalRange(10, 36), "", false);
        }
    }

    protected BaseMenu loadMenu(FileConfiguration fc, ConfigurationSection guiSec, String key, boolean menuCmd, MenuType menuType, Map<String, Object> defaults, Collection<String> removed, Map<String, Object[]> commonSounds_click, Map<String, Object[]> commonSounds_set) {
        // Size is taken from the menu override when one exists; otherwise from "size", or from the
        // common menu when "size" is missing and a common menu exists, defaulting to 45.
        final MenuOverride overrideData = getMenuOverride(key);

        int size;
        if (overrideData != null) {
            size = overrideData.getSize();
        } else {
            if (!guiSec.contains("size") && this.commonMenu != null) {
                size = this.commonMenu.getSize();
            } else {
                size = guiSec.getInt("size", 45);
            }
        }
        // Rounds the size up to the next valid chest size between 9 and 54; for example 20 becomes
        // 27, anything at or below 9 becomes 9, and anything above 45 becomes 54.
        if (size <= 9) {
            size = 9;
        } else if (size <= 18) {
            size = 18;
        } else if (size <= 27) {
            size = 27;
        } else if (size <= 36) {
            size = 36;
        } else if (size <= 45) {
            size = 45;
        } else {
            size = 54;
        }
        final String title = TextUtil.translate(guiSec.getString("title", ""));
        final Map<String, BaseItemConfig> items = new LinkedHashMap<>();
        // Common items are copied first, in their original order, and the map is handed to
        // loadMenuItems; the common menu itself skips this step.
        if (menuType != MenuType.COMMON && this.commonMenu != null) {
            final int finalSize = size;
            // A negative shift equal to how much smaller this menu is; for example common size 45
            // and menu size 27 give -18, while a menu at least as large gives 0 and keeps every
            // item unchanged.
            final int modify = finalSize < commonMenu.getSize() ? -(this.commonMenu.getSize() - finalSize) : 0;
            this.commonMenu.getItems().forEach(item -> {
                ItemConfig apply = item;
                if (modify != 0 && item instanceof FormButton) {
                    IntRange range = item.getSlotRange();
                    // A button whose range no longer fits becomes a copy: shifted by range.adjust
                    // when the common menu auto-corrects, otherwise placed at slot 0.
                    if (!range.fitsWithin(finalSize)) {
                        apply = this.commonMenu.autoCorrect
                                ? ((FormButton) item).withSlots(range.adjust(finalSize, modify))
                                : ((FormButton) item).withSlots(new SingleRange(0));
                    }
                }
                items.put(item.id, apply);
            });
        }
        final LinkedHashMap<String, ItemConfig> menuItemConfigs = loadMenuItems(guiSec, menuType, size, items, fc, defaults, removed, commonSounds_click, commonSounds_set);
        // Common items that the menu's own configs do not already define are added back; an entry
        // that is not an ItemConfig is logged and skipped.
        items.forEach((key1, base) -> {
            if (menuItemConfigs.containsKey(key1)) {
                return;
            }
            if (base instanceof ItemConfig) {
                menuItemConfigs.put(key1, (ItemConfig) base);
            } else {
                log(Level.WARNING, "menu item config is not a menu item config");
            }
        });
        final IntRange range;
        // Static menus are unbounded; otherwise the override's range is used, or the range is
        // parsed from the section, with the common menu's range as the fallback.
        if (menuType == MenuType.STATIC) {
            range = UnboundItemConfig.UNBOUNDED;
        } else if (overrideData == null) {
            range = parseRange(guiSec, this.commonMenu == null ? null : this.commonMenu.getRange(), size);
        } else {
            range = overrideData.getRange();
        }
        // Only the common menu becomes an AutoCorrectMenu and reads "auto-correct"; every other
        // type becomes a SimpleMenu carrying the menuCmd flag.
        final BaseMenu store = menuType == MenuType.COMMON
                ? new AutoCorrectMenu(key, menuItemConfigs, size, range, title, guiSec.getBoolean("auto-correct", false))
                : new SimpleMenu(key, menuItemConfigs, size, title, menuCmd, range);
        return store;
    }

    @Override
    protected final void applyGeneralDefaults(FileConfiguration fc, Map defaults, Collection removed) {
        // Physical and additional items load as static items with size 0, no common sounds and
        // slots off, so an item without valid slots is placed at slot 0 without a warning.
        loadItems("physical", MenuType.STATIC, fc.getConfigurationSection("physical"), 0, this.physicalItems, fc, defaults, removed, Collections.emptyMap(), Collections.emptyMap(), false, ItemSource.NORMAL);
        loadItems("additional", MenuType.STATIC, fc.getConfigurationSection("additional"), 0, this.additionalItems, fc, defaults, removed, Collections.emptyMap(), Collections.emptyMap(), false, ItemSource.NORMAL);
        final ConfigurationSection skulls = fc.getConfigurationSection("skull");
        if (skulls != null) {
            // Keys are read deeply, so nested entries arrive as dotted paths, and each value's
            // string form is passed to setSkull.
            for (final Map.Entry<String, Object> entry : skulls.getValues(true).entrySet()) {
                setSkull(entry.getKey(), entry.getValue().toString());
            }
        }
    }

    @Override
    protected final void loadItems(String inv, MenuType menuType, ConfigurationSection typeSec, int invSize, Map map, FileConfiguration fc, Map defaults, Collection removed, Map commonSounds_click, Map commonSounds_set, boolean slots, ItemSource itemConfigType) {
        if (typeSec == null) {
            // no items configured
            return;
        }
        // A section named "custom", in any case, makes every item in it auto-apply in parseItem.
        final boolean isCustom = typeSec.getName().equalsIgnoreCase("custom");
        for (String item : typeSec.getKeys(false)) {
            final ConfigurationSection itemSec = typeSec.getConfigurationSection(item);
            final ItemType itemType = ItemType.parse(item);
            // The item type is parsed from the raw key before its prefix is stripped and the
            // remaining id is lower-cased.
            item = TextUtil.toLower(itemType.stripPrefix(item));
            if (itemSec == null) {
                continue;
            }
            CommonItem commonItem = null;
            // The common menu's item with the same id becomes the fallback, with colour-translated
            // lore; a NullPointerException while looking it up is treated as meaning there is no
            // such item.
            if (this.commonMenu != null) {
                try {
                    final ItemConfig i = commonMenu.getItem(item);
                    final List<String> plainLore = i.lore.stream().map(TextUtil::translateColors).collect(Collectors.toList());
                    commonItem = new CommonItem(i, plainLore);
                } catch (final NullPointerException ignored) {
                    // no common item
                }
            }

            checkItem(fc, itemSec, isCustom, defaults, removed, itemType);
            final boolean hadLore = itemSec.contains("lore");
            final CommonItem response = parseItem(itemSec, menuType, itemType, commonItem, isCustom, invSize, slots, commonSounds_click, commonSounds_set);

            boolean set = true;
            // Only overwrite slots
            if (map.containsKey(item) && !hadLore && itemConfigType == ItemSource.PATCH) {
                // Only for patch sources, with an already stored FormButton and no lore in the
                // patch: with a common item a copy carrying the new slots replaces the stored
                // button, otherwise the stored button's slots are changed in place.
                final BaseItemConfig cfg = (BaseItemConfig) map.get(item);
                if (cfg instanceof FormButton) {
                    final FormButton c = (FormButton) cfg;
                    if (commonItem != null) {
                        // item clone with new possibly updated slots
                        map.put(item, c.withSlots(response.item.getSlotRange()));
                    } else {
                        c.setSlots(response.item.getSlotRange());
                    }
                    set = false;
                }
            }

            // In every other case the freshly parsed item replaces any existing entry with the
            // same id.
            if (set) {
                map.put(item, response.item);
            }
            // Lore is written back as a list of raw lines, so a single string split on "[newline]"
            // is saved in list form.
            if (hadLore) {
                itemSec.set("lore", response.plainLore);
            }
        }
    }

    @NotNull // public access
    public ItemConfig parseItemConfig(@NotNull ConfigurationSection itemSec) {
        // Custom is passed as true, so the item always auto-applies and always becomes a
        // FormButton; with slots off and size 0, missing slots fall back to slot 0.
        return parseItem(itemSec, MenuType.STATIC,
                ItemType.NORMAL, null, true, 0, false,
                Collections.emptyMap(), Collections.emptyMap()).item;
    }

    /**
     * Parses a single item section, falling back to the values of the common item where a setting is missing.
     */
    @NotNull
    public CommonItem parseItem(@NotNull ConfigurationSection itemSec, MenuType menuType, ItemType itemType,
                                @Nullable CommonItem commonItem, boolean isCustom, int invSize, boolean slots,
                                Map<String, Object[]> commonSounds_click,
                                Map<String, Object[]> commonSounds_set) {
        Objects.requireNonNull(itemSec, "item section can't be null");
        // Auto-apply is true for custom sections or for item types that use placeholders; it also
        // decides which config class is built at the end.
        final boolean isAutoApply = isCustom || itemType.usesPlaceholders();
        String item = TextUtil.toLower(itemType.stripPrefix(itemSec.getName()));
        final String itemPath = Objects.requireNonNull(itemSec.getCurrentPath(), "item path can't be null");
        IntRange range;
        // Child and entry items carry no slot range.
        if (itemType.isChildOrEntry()) {
            range = null;
        } else {
            range = parseSlots(itemPath, itemSec.get("slots"), invSize);
            // Without valid slots the common item's slots are inherited when slots are expected;
            // otherwise the item falls back to slot 0.
            if (range == null) {
                // When slots are expected, the common item's range is inherited; a warning is
                // logged only if none is found and the menu is not the common one.
                if (slots) {
                    range = commonItem == null ? null : commonItem.item.getSlotRange();
                    if (range == null && menuType != MenuType.COMMON) {
                        log(Level.WARNING, "No valid slots configured for item: " + itemSec.getCurrentPath());
                    }
                }
                if (range == null) {
                    range = new SingleRange(0);
                }
            }
        }
        String material_string = itemSec.getString("material");
        boolean isSkin = false;
        // With no material, the common item's material is used, or STONE without one; a "skin:"
        // prefix is removed and the rest is converted with ItemUtils.toTextureUrl, marking the
        // item as a skin.
        if (material_string == null) {
            material_string = commonItem == null ? Material.STONE.toString() : commonItem.item.itemStack.getType().toString();
        } else if (material_string.startsWith("skin:")) {
            isSkin = true;
            material_string = ItemUtils.toTextureUrl(material_string.substring(5));
        }
        final Map<String, Object> dataMap = parseItemData(commonItem, itemSec);
        item = TextUtil.toLower(item);
        // The "name" key is translated when present; otherwise the common item's display name or
        // an empty string is used.
        final String displayName = itemSec.contains("name") ? TextUtil.translate(itemSec.getString("name", "")) : commonItem == null ? "" : commonItem.item.displayName;
        final Object loreObject = itemSec.get("lore");
        final List<String> plainLore;
        // Lore comes in three forms: missing gives the common item's lore or an empty list, a list
        // of strings is used as is, and anything else is split on the literal "[newline]", so
        // "a[newline]b" becomes two lines.
        if (loreObject == null) {
            plainLore = commonItem == null ? Collections.emptyList() : commonItem.plainLore;
        } else if (loreObject instanceof List && ((List) loreObject).stream().allMatch(String.class::isInstance)) {
            plainLore = ((List) loreObject);
        } else {
            plainLore = Arrays.stream(loreObject.toString().split("\\[newline]")).collect(Collectors.toList());
        }
        // A copy is wrapped so that the in-place translation in wrapLore leaves plainLore
        // untranslated for write-back and for inheritance.
        final List<String> lore = wrapLore(new ArrayList(plainLore));
        // The display name is checked first; the wrapped lore is scanned only when the name has no
        // placeholder.
        boolean containsPAPI = Language.PLACEHOLDER_PATTERN.matcher(displayName).find();
        if (!containsPAPI) {
            containsPAPI = containsPlaceholder(lore);
        }

        // Model data stays null when neither the section nor a common item sets it.
        Integer modelData = null;
        if (itemSec.contains("model-data")) {
            modelData = itemSec.getInt("model-data");
        } else if (commonItem != null) {
            modelData = commonItem.item.modelData;
        }

        // Missing "enchanted" and "amount" keys inherit the common item's values, otherwise
        // defaulting to false and 1.
        final boolean enchanted = itemSec.getBoolean("enchanted", commonItem != null && commonItem.item.enchanted);
        final int amount = itemSec.getInt("amount", commonItem == null ? 1 : commonItem.item.amount);
        // Each sound result is read as a Sound followed by two floats; the click sound is attached
        // to the command action built from "commands".
        final Object[] sound_click = parseSound(item, commonSounds_click, itemSec.getString("sound_click"));
        final Object[] sound_set = parseSound(item, commonSounds_set, itemSec.getString("sound_set"));
        final List<String> commandsList = itemSec.getStringList("commands");
        final Consumer<Player> commandAction = buildAction(commandsList, (Sound) sound_click[0], (float) sound_click[1], (float) sound_click[2]);
        final boolean inheritItemStack = material_string.equalsIgnoreCase("inherit");
        final Collection<EnchantmentData> enchants = new ArrayList<>();
        // Entries have the form namespace:name with an optional level; "minecraft:sharpness:3"
        // gives sharpness at level 3, a missing level means 1, and malformed entries, unknown
        // enchantments or non-numeric levels are logged and skipped.
        for (final String s : itemSec.getStringList("enchants")) {
            final String[] d = s.split(":");
            if (d.length < 2) {
                log(Level.WARNING, "Invalid level entry: " + s + " Expected at least \"namespace:enchantment\".");
                continue;
            }
            final Enchantment enchantment = EnchantmentWrapper.getByKey(new NamespacedKey(TextUtil.toLower(d[0]), TextUtil.toLower(d[1])));
            if (enchantment == null) {
                log(Level.WARNING, "Enchantment doesn't exist. Namespace: " + d[0] + " Name: " + d[1]);
                continue;
            }
            final int level;
            if (d.length > 2) {
                try {
                    level = Integer.parseInt(d[2]);
                } catch (final NumberFormatException ex) {
                    log(Level.WARNING, "Invalid enchantment level: " + d[2]);
                    continue;
                }
            } else {
                level = 1;
            }
            enchants.add(new EnchantmentData(enchantment, level));
        }
        // Attributes are hidden unless "attributes" is explicitly true.
        final boolean hideAttributes = !itemSec.getBoolean("attributes", false);

        // An item is disabled when "enabled" is false or its material is "air", in any case.
        final boolean enabled = itemSec.getBoolean("enabled", true) && !material_string.equalsIgnoreCase("air");
        // Child and entry items that do not auto-apply become unbound configs that inherit the
        // item stack when the type is CHILD or the material is "inherit"; all other items become
        // buttons, which require a non-null range.
        if (itemType.isChildOrEntry() && !isAutoApply) {
            return new CommonItem(new UnboundItemConfig(itemType, item, material_string, displayName, lore,
                    containsPAPI, enchanted, amount, modelData, enabled, dataMap,
                    commandAction, itemType == ItemType.CHILD || inheritItemStack,
                    sound_set, enchants, hideAttributes, isSkin), plainLore);
        } else {
            return new CommonItem(new FormButton(itemType, item, material_string, displayName,
                    lore, containsPAPI, enchanted, amount, modelData,
                    Objects.requireNonNull(range, "range can't be null for item: " + itemPath),
                    enabled, isAutoApply, dataMap, commandAction,
                    inheritItemStack, sound_set, enchants, hideAttributes, isSkin), plainLore);
        }
    }

    @Override
    protected BaseMenu createMenu(FileConfiguration fc, ConfigurationSection guiSec, String key, boolean menuCmd, MenuType menuType, Map defaults, Collection removed, Map commonSounds_click, Map commonSounds_set) {
        // Menu creation for the superclass goes through loadMenu, so overrides, size rounding and
        // common-item inheritance apply here as well.
        return loadMenu(fc, guiSec, key, menuCmd, menuType, defaults, removed, commonSounds_click, commonSounds_set);
    }
}
