/*
 * Loads per-locale Bedrock form menus from the gui-bedrock configuration and keeps them in a
 * static registry keyed by locale, with one default instance as the fallback. loadInstances fills
 * the registry, and forSender, forActor and forLocale then pick an instance for each viewer.
 * During loading, applyMenuDefaults builds the common menu, and buildMenu, loadItems and buildItem
 * use it as a base: other menus copy its items, strings and range, and override only what they
 * configure. buildItem turns one item section into a RangedFormItem, resolving its image path and
 * image type, its sounds and its command action.
 */
package me.selsarel.landsdiscordbot.framework.gui.menu.bedrock;

import static me.selsarel.landsdiscordbot.util.TextUtil.toLower;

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

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.menu.form.button.BaseButton;
import me.selsarel.landsdiscordbot.gui.menu.AbstractMenuLoader;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.framework.gui.element.type.ItemType;
import me.selsarel.landsdiscordbot.forms.items.UnboundItemConfig;
import me.selsarel.landsdiscordbot.forms.elements.AbstractFormItem;
import me.selsarel.landsdiscordbot.forms.elements.RangedFormItem;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.menus.MenuType;
import me.selsarel.landsdiscordbot.framework.gui.menu.layout.bedrock.BedrockMenu;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.language.LocaleBase;
import me.selsarel.landsdiscordbot.gui.compat.FloodgatePlatformSupport;
import me.selsarel.landsdiscordbot.actor.Actor;
import me.selsarel.landsdiscordbot.ranges.IntRange;
import me.selsarel.landsdiscordbot.ranges.IntervalRange;
import me.selsarel.landsdiscordbot.ranges.PrefixRange;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.geysermc.cumulus.util.FormImage.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * commonMenu is per-instance state set by applyMenuDefaults; while it is null, other menus inherit
 * no items, strings or range from it.
 */
public abstract class FormPlayer extends AbstractMenuLoader {
    /**
     * Static, so every subclass and every reload shares one map; forLocale reads it with both full
     * locale keys and bare language keys.
     */
    private static final Map<String, FormPlayer> registry = new HashMap<>();
    private static FormPlayer defaultInstance;
    private BedrockMenu commonMenu;

    protected FormPlayer(Plugin plugin, String folder, String language, String[] patches) {
        super(plugin, folder, language, "gui-bedrock", patches);
        this.header = """
                # This optional configuration is for the GUI that only Bedrock players will see.
                # If you want Bedrock players to be able to join your server, you can install the Geyser and floodgate plugin: https://geysermc.org/download
                # Please note that this is completely optional. If you don't allow Bedrock players on your server, you can ignore this file.
                #
                # Each button can have an icon. You can either provide a URL or path to the texture in the resource pack.
                # More information: https://wiki.example/Bedrock-Menus""";
    }

    public static Collection<FormPlayer> getInstances() {
        return registry.values();
    }

    public static void clearInstances() {
        registry.clear();
    }

    /**
     * Non-player senders, and players whose locale the platform reports as null, get the default
     * instance.
     */
    public static FormPlayer forSender(@Nullable CommandSender player) {
        if (player instanceof Player) {
            Locale locale = CorePlugin.getPlatform().getLocale((Player) player);
            if (locale == null) return getDefaultInstance();
            return forLocale(locale);
        } else {
            return getDefaultInstance();
        }
    }

    /**
     * A null actor gets the default; any other actor goes through forLocale, which has its own
     * fallback.
     */
    public static FormPlayer forActor(@Nullable Actor player) {
        if (player == null) {
            return getDefaultInstance();
        } else {
            return forLocale(player.getLocale());
        }
    }

    /**
     * Instance accessor for the same shared default that getDefaultInstance returns.
     */
    public FormPlayer getDefault() {
        return defaultInstance;
    }

    @Override
    public Locale getLocale() {
        return this.locale;
    }

    public static FormPlayer getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Tries the full locale key first (keys are stored lower-cased), then the bare language, then
     * the default instance, so an instance registered under "en" serves every English locale
     * without an exact entry.
     */
    public static FormPlayer forLocale(@NotNull Locale locale) {
        // For a locale of en_US, the first lookup uses "en_us"; if that misses, the second uses
        // "en".
        FormPlayer m = registry.get(toLower(locale.toString()));
        if (m == null) m = registry.get(locale.getLanguage());

        // Returns null only when nothing matched and loadInstances has not yet set a default.
        return m == null ? getDefaultInstance() : m;
    }

    public FormPlayer resolve(Locale locale) {
        return null;
    }

    /**
     * Clears the registry first, so a reload drops locales that are no longer loaded; the factory
     * is handed to loadLocales to build each language's loader.
     */
    public static void loadInstances(Plugin plugin, String defLang, Function<String, FormPlayer> instances) {
        clearInstances();
        LocaleBase.LocaleLoadResult response = loadLocales(LocaleBase.LocaleType.GUI, plugin, getLanguageFolder(plugin), defLang, new String[0], instances::apply);
        // The default is replaced on every load, and the registry entries are cast back from
        // LocaleBase to FormPlayer.
        defaultInstance = (FormPlayer) response.defaultLocale;
        response.localeBases.forEach((key, value) -> registry.put(key, (FormPlayer) value));
    }

    public static boolean isSupported(Plugin plugin) {
        // Requires the Floodgate GUI handler and a bundled Bedrock language file
        return CorePlugin.getInstance().getPlatformSupport() instanceof FloodgatePlatformSupport &&
                plugin.getResource("Language/en-US_gui-bedrock.yml") != null;
    }

    /**
     * The test is a case-insensitive prefix check, so "HTTP" in capitals also counts; null gives
     * false.
     */
    public static boolean isUrl(@Nullable String in) {
        return in != null && toLower(in).startsWith("http");
    }

    @NotNull
    public AbstractMenuLoader<BedrockMenu, AbstractFormItem, BaseButton, AbstractFormItem>.CommonItem buildItem(@NotNull ConfigurationSection itemSec, String inv, ItemType itemType,
                                @Nullable AbstractMenuLoader<BedrockMenu, AbstractFormItem, BaseButton, AbstractFormItem>.CommonItem commonItem, boolean isCustom,
                                Map<String, Object[]> commonSounds_click, Map<String, Object[]> commonSounds_set) {
        Objects.requireNonNull(itemSec, "item section can't be null");

        // Items from a custom section, or of a type that uses placeholders, are marked for
        // automatic application.
        boolean isAutoApply = isCustom || itemType.usesPlaceholders();
        String item = toLower(itemType.stripPrefix(itemSec.getName()));
        Map<String, Object> dataMap = parseItemData(commonItem, itemSec);
        item = toLower(item);
        // The name falls back to the common item's display name, then to an empty string, so the
        // placeholder matcher below never gets null.
        String displayName = itemSec.contains("name") ? TextUtil.translate(itemSec.getString("name", "")) : commonItem == null ? "" : commonItem.item.displayName;
        boolean containsPAPI = Language.PLACEHOLDER_PATTERN.matcher(displayName).find();
        // Each sound array holds sound, volume and pitch in that order; the command action below
        // casts elements 0 to 2.
        Object[] sound_click = parseSound(item, commonSounds_click, itemSec.getString("sound_click"));
        Object[] sound_set = parseSound(item, commonSounds_set, itemSec.getString("sound_set"));
        List<String> commandsList = itemSec.getStringList("commands");
        Consumer<Player> commandAction = buildAction(commandsList, (Sound) sound_click[0], (float) sound_click[1], (float) sound_click[2]);

        // Image
        String path = itemSec.getString("image");
        Type type = null;

        {
            String typeString = itemSec.getString("type");

            if (typeString != null) {
                // An explicit "path" type, in any case, gives PATH; any other non-null value gives
                // URL.
                type = typeString.equalsIgnoreCase("path") ? Type.PATH : Type.URL;
            }
        }

        boolean inheritItemStack = false;

        // Image resolution: "inherit" reuses the inventory icon; "ref:name" or "default" builds a
        // hosted address from the plugin name, menu and item; any other value is used as given.
        if (path != null) {
            if (path.equalsIgnoreCase("inherit")) {
                // Just uses the icon of the item in the inventory
                inheritItemStack = true;
            } else {
                String itemName;

                // Reference to another item's texture
                if (path.startsWith("ref:")) {
                    // For "ref:close", the item name becomes "close" and the path is rewritten to
                    // "default", so the other item's default texture is used.
                    itemName = path.substring(4);
                    path = "default";
                } else {
                    itemName = item;
                }

                if (path.equalsIgnoreCase("default") || path.equalsIgnoreCase("default_general")) {
                    // default texture pack hosted remotely
                    type = Type.URL;
                    String p = "https://images.assets.example/" + toLower(plugin.getName()) + "/bedrock-gui/";

                    if (path.equalsIgnoreCase("default_general")) {
                        path = p + itemName + ".png";
                    } else {
                        // With plugin name "Lands", inventory "main" and item "close", the path
                        // becomes the base address followed by "lands/bedrock-gui/main/close.png";
                        // default_general leaves out the inventory segment.
                        path = p + inv + "/" + itemName + ".png";
                    }
                }
            }

            if (type == null) {
                // With no explicit type, a case-sensitive "http" prefix means URL; anything else,
                // including "inherit", means PATH.
                type = path.startsWith("http") ? Type.URL : Type.PATH;
            }
        }

        if (type == null) {
            // Items with neither an image nor a type still get a non-null PATH type.
            type = Type.PATH;
        }

        boolean isOptional = itemSec.getBoolean("optional");
        boolean enabled = itemSec.getBoolean("enabled", true);
        Object slot = itemSec.get("slot");
        // The default slot is 0 for entries and Integer.MAX_VALUE otherwise; only an Integer slot
        // overrides it, so a string such as "3" is ignored.
        int sl = itemType == ItemType.ENTRY ? 0 : Integer.MAX_VALUE;

        if (slot instanceof Integer) {
            sl = (int) slot;
        }

        return new CommonItem(new RangedFormItem(itemType, item, displayName, type, path, containsPAPI, UnboundItemConfig.UNBOUNDED, sl, isAutoApply, enabled, isOptional, dataMap, commandAction, inheritItemStack, sound_set), Collections.emptyList());
    }

    @Override
    protected void loadItems(String inv, MenuType menuType, ConfigurationSection typeSec, int invSize, Map map,
                             FileConfiguration fc, Map defaults, Collection removed,
                             Map commonSounds_click, Map commonSounds_set, boolean slots, ItemSource itemConfigType) {
        if (typeSec == null) return;
        // A section named "custom", in any case, marks every item in it as custom.
        boolean isCustom = typeSec.getName().equalsIgnoreCase("custom");

        for (String item : typeSec.getKeys(false)) {
            ConfigurationSection itemSec = typeSec.getConfigurationSection(item);
            ItemType itemType = ItemType.parse(item);
            // The type prefix is taken from the raw key before stripping, and the stripped,
            // lower-cased name is the map key.
            item = toLower(itemType.stripPrefix(item));
            if (itemSec == null) continue;

            AbstractMenuLoader<BedrockMenu, AbstractFormItem, BaseButton, AbstractFormItem>.CommonItem commonItem = null;

            // An item with the same id in the common menu becomes the base that buildItem falls
            // back on for its name and data.
            if (commonMenu != null) {
                try {
                    AbstractFormItem i = commonMenu.getItem(item);
                    commonItem = new CommonItem(i, Collections.emptyList());
                } catch (NullPointerException e) {
                }
            }

            checkItem(fc, itemSec, isCustom, defaults, removed, itemType);

            AbstractMenuLoader<BedrockMenu, AbstractFormItem, BaseButton, AbstractFormItem>.CommonItem response = buildItem(itemSec, inv, itemType, commonItem, isCustom, commonSounds_click, commonSounds_set);

            boolean set = true;

            // A patch source that hits an existing RangedFormItem only adjusts that entry; all
            // other cases fall through and replace it.
            if (map.containsKey(item) && itemConfigType == ItemSource.PATCH) {
                GuiValue cfg = (GuiValue) map.get(item);

                if (cfg instanceof RangedFormItem c) {

                    // Item inherited from the common menu: only take over the range
                    if (commonItem != null) {
                        // The withRange result replaces the map entry, whereas the branch below
                        // changes the existing entry's order and range in place.
                        map.put(item, c.withRange(response.item.getSlotRange()));
                    } else {
                        // Otherwise update the existing item in place
                        c.setOrder(response.item.getOrder());
                        c.setRange(response.item.getSlotRange());
                    }

                    set = false;
                }
            }

            // For non-patch sources, or an id not yet present, the newly built item overwrites any
            // entry for that id.
            if (set) {
                // Overrides existing data
                map.put(item, response.item);
            }
        }
    }

    protected BedrockMenu buildMenu(FileConfiguration fc, ConfigurationSection guiSec, String key, boolean menuCmd,
                                    MenuType menuType, Map<String, Object> defaults, Collection<String> removed,
                                    Map<String, Object[]> commonSounds_click, Map<String, Object[]> commonSounds_set) {
        String title = TextUtil.translate(guiSec.getString("title", "Menu"));
        // The LinkedHashMap keeps the common items first and in the common menu's order.
        Map<String, AbstractFormItem> items = new LinkedHashMap<>();

        // Copy the common menu's items as a base
        if (menuType != MenuType.COMMON && commonMenu != null) {
            commonMenu.getItems().forEach(item -> items.put(item.id, item));
        }

        LinkedHashMap<String, AbstractFormItem> menuItemConfigs = loadMenuItems(guiSec, menuType, 0, items, fc,
                defaults, removed, commonSounds_click, commonSounds_set);

        // Common items that this menu does not configure are appended after the configured ones,
        // so configured items come first.
        items.forEach((key1, base) -> {
            if (menuItemConfigs.containsKey(key1)) return;

            // Item not configured in this menu: use the common one
            menuItemConfigs.put(key1, base);
        });

        // When the section gives no range, the common menu's range is used, if a common menu
        // exists.
        IntRange range = parseRange(guiSec, commonMenu == null ? null : commonMenu.getRange(), -1);

        String content = guiSec.getString("content");
        if (content != null) content = TextUtil.translate(content);

        Map<String, String> values = new HashMap<>();
        ConfigurationSection valuesSec = guiSec.getConfigurationSection("values");
        if (valuesSec != null) {
            // Keys are read deeply and lower-cased, so a nested "Errors.Full" is stored as
            // "errors.full", which matches BedrockMenu's lower-cased lookups.
            for (String valueKey : valuesSec.getKeys(true)) {
                values.put(toLower(valueKey), TextUtil.translate(valuesSec.getString(valueKey)));
            }
        }

        // The common menu's strings fill only missing keys, so this menu's own values take
        // precedence.
        if (menuType != MenuType.COMMON && commonMenu != null) {
            commonMenu.getStrings().forEach((k, v) -> {
                if (!values.containsKey(k)) values.put(k, v);
            });
        }

        // Form menus pass -1 as the size; only the default common menu below uses a real size.
        return new BedrockMenu(key, menuItemConfigs, -1, title, menuCmd, content, values, range);
    }

    @Override
    @Nullable
    protected IntRange parseSlots(String path, @Nullable Object slots, int invSize) {
        // Only a number defines a slot range, truncated to an int (4.7 gives 4); lists, strings
        // and null give null, and invSize is not used.
        if (slots instanceof Number) {
            return new PrefixRange(((Number) slots).intValue());
        } else {
            return null;
        }
    }

    @Override
    protected void applyMenuDefaults(FileConfiguration fc, Map defaults, Collection removed, Map commonSounds_click, Map commonSounds_set) {
        ConfigurationSection commonSec = fc.getConfigurationSection("common");

        // Without a common section, a fallback common menu is built with size 45, an empty title
        // and content, and range 10 to 36.
        if (commonSec == null) {
            // Provide size, title and range defaults
            commonMenu = new BedrockMenu("common", Collections.emptyMap(), 45, "", false, "", Collections.emptyMap(), new IntervalRange(10, 36));
        } else {
            // The common menu is built with menuCmd true and type COMMON, so it does not inherit
            // from the common menu it is replacing.
            commonMenu = buildMenu(fc, commonSec, "common", true, MenuType.COMMON, defaults, removed, commonSounds_click, commonSounds_set);
        }
    }

    @Override
    protected void applyGeneralDefaults(FileConfiguration fc, Map defaults, Collection removed) {
    }

    /**
     * Passes the def flag through as menuCmd.
     */
    @Override
    protected AbstractMenu createMenu(FileConfiguration fc, ConfigurationSection sec, String key, boolean def, MenuType menuType, Map defaults, Collection removed, Map commonSounds_click, Map commonSounds_set) {
        return buildMenu(fc, sec, key, def, menuType, defaults, removed, commonSounds_click, commonSounds_set);
    }
}
