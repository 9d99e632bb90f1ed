/*
 * Loads the GUI menus and messages for one language from a YAML file in the plugin's data folder,
 * merges them with bundled defaults, and leaves the building of each menu and item to subclasses
 * through abstract hooks. loadMenus picks the file, falls back to the bundled en-US content when
 * the file is missing or yields no values, fills in missing keys, prunes outdated menus and logs
 * additions. It then calls loadConfig, which parses common sounds, runs applyMenuDefaults, calls
 * createMenu for every gui section, runs applyGeneralDefaults and collects the general messages.
 * Reset requests in resetMenus and resetItems must be queued before loadMenus, which empties both
 * sets when it finishes.
 */
package me.selsarel.landsdiscordbot.gui.menu;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.framework.gui.element.type.ItemType;
import me.selsarel.landsdiscordbot.core.gui.menu.MenuOverride;
import me.selsarel.landsdiscordbot.forms.items.UnboundItemConfig;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.menus.MenuType;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.language.LocaleBase;
import me.selsarel.landsdiscordbot.core.service.value.translator.PlaceholderTranslator;
import me.selsarel.landsdiscordbot.util.TextUtil;
import me.selsarel.landsdiscordbot.ranges.CompositeRange;
import me.selsarel.landsdiscordbot.ranges.IntRange;
import me.selsarel.landsdiscordbot.ranges.IntervalRange;
import me.selsarel.landsdiscordbot.ranges.SingleRange;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractMenuLoader<A extends AbstractMenu<V, W>, V extends GuiValue, W extends AbstractMenuItem<V>, C extends GuiValue> extends LocaleBase implements PlaceholderTranslator {

    /**
     * Matches a command wrapped as [C]...[/C]; parseCommands uses a full match (matches) to decide
     * that the command runs from the console instead of as the player.
     */
    public static final Pattern COMMAND_PATTERN = Pattern.compile("\\[C](.+?)\\[/C]");
    public static final int DEFAULT_ITEM_COUNT = 3, DEFAULT_ITEM_LIMIT = 4;

    /**
     * Loaded menus keyed by their lowercased id; emptied by reload and refilled by loadConfig.
     */
    protected final Map<String, A> menus = new HashMap<>();
    /**
     * Message texts keyed by lowercased path relative to the general section; read by translate
     * and written by setMessage and loadConfig.
     */
    protected final Map<String, String> messages = new HashMap<>();
    /**
     * Lowercased full item paths whose values are restored from the defaults on the next load;
     * loadMenus empties this set when it finishes.
     */
    protected final Set<String> resetItems = new HashSet<>();
    /**
     * Lowercased menu names that loadMenus restores from the defaults; emptied at the end of each
     * load.
     */
    protected final Set<String> resetMenus = new HashSet<>();

    protected final Plugin plugin;
    protected String folder, language, header;
    /**
     * Names of the item patch sections that loadMenuItems reads, in array order; never null,
     * because the constructor replaces null with an empty array.
     */
    protected final String[] patches;
    private final String suffix;
    /**
     * Per-menu override data keyed by lowercased menu name, so setOverride and getMenuOverride
     * match whatever the case of the name.
     */
    private final Map<String, MenuOverride> overrides = new HashMap<>();

    protected static final int DEFAULT_ROWS = 3, MAX_ROWS = 4;

    public AbstractMenuLoader(Plugin plugin, String folder,
                              String language,
                              String suffix,
                              String[] patches) {
        super(forTag(language));

        this.plugin = plugin;
        this.folder = folder;
        this.language = language;
        // An empty array lets the patch loop in loadMenuItems run zero times instead of failing on
        // null.
        this.patches = patches == null ? new String[0] : patches;
        this.suffix = suffix;
    }

    protected final void setOverride(String menu, MenuOverride overrideData) {
        overrides.put(TextUtil.toLower(menu), overrideData);
    }

    @Nullable
    protected final MenuOverride getMenuOverride(String menu) {
        return overrides.get(TextUtil.toLower(menu));
    }

    /**
     * Queues the menu for a reset to its default content on the next loadMenus; the name is
     * lowercased to match the check against section names there.
     */
    public final void isDiscordFile(String menu) {
        resetMenus.add(TextUtil.toLower(menu));
    }

    @SuppressWarnings("ConstantConditions")
    public static List<CommandAction> parseCommands(List<String> list) {
        List<CommandAction> commandData = new ArrayList<>();
        // Checked once for the whole list, so if any line has a placeholder, every command in the
        // list goes through the placeholder parser.
        boolean containsPAPI = containsPlaceholder(list);

        for (String cmd : list) {
            Matcher matcher = COMMAND_PATTERN.matcher(cmd);
            // The substring strips the 3-character "[C]" and the 4-character "[/C]"; for example
            // "[C]say hi[/C]" becomes "say hi" and is run by the console sender.
            commandData.add(matcher.matches() ? new CommandAction(cmd.substring(3, cmd.length() - 4)) {
                @Override
                public boolean execute(@Nullable Player player, @Nullable String[] placeholders, String[] values) {
                    // Without a player, a console command runs as written, with {player} left in
                    // place.
                    String commandLine = player == null ? command : command.replace("{player}", player.getName());
                    // replaceEach applies the caller's placeholder/value pairs last; buildAction
                    // passes null arrays, for which replaceEach returns the text unchanged.
                    return Bukkit.dispatchCommand(Bukkit.getConsoleSender(), StringUtils.replaceEach(containsPAPI ? CorePlugin.getInstance().getPlaceholderParser().resolve(player, commandLine) : commandLine, placeholders, values));
                }
            } : new CommandAction(cmd) {
                @Override
                public boolean execute(@Nullable Player player, @Nullable String[] placeholders, String[] values) {
                    // A player command needs a player to run as, so it reports false when there is
                    // none.
                    if (player == null) return false;
                    String commandLine = command.replace("{player}", player.getName());
                    return player.performCommand(StringUtils.replaceEach(containsPAPI ? CorePlugin.getInstance().getPlaceholderParser().resolve(player, commandLine) : commandLine, placeholders, values));
                }
            });
        }

        return commandData;
    }

    @NotNull
    public final A getMenu(@NotNull String id) {
        // Lookup is case-insensitive because keys are lowercased on insert; an unknown id fails at
        // once with a NullPointerException naming the id.
        return Objects.requireNonNull(menus.get(TextUtil.toLower(id)), "menu does not exist: " + id);
    }

    @Override
    @NotNull
    public final String translate(@NotNull String iD) {
        // Returns the message stored for the lowercased key.
        return messages.get(TextUtil.toLower(iD));
    }

    public final void loadLanguage() {
        // Reloads with the current folder and language, since reload keeps a field when given
        // null.
        reload(folder, language);
    }

    public final void setMessage(@NotNull String key, @NotNull String s) {
        messages.put(TextUtil.toLower(key), s);
    }

    protected final void saveFile(FileConfiguration fc, File file) {
        // The shared header is put on the configuration before every save so it is written at the
        // top of the file.
        fc.options().header(header);

        try {
            fc.save(file);
        } catch (IOException e) {
            // A failed save is only logged; the loaded menus stay in use and the method returns
            // normally.
            e.printStackTrace();
            log(Level.WARNING, "Couldn't save language file. Please send error to report via Pm or Discord.");
        }
    }

    /**
     * Tells loadItems whether a section came from the regular default/custom items or from a named
     * patch.
     */
    public enum ItemSource {
        NORMAL, PATCH
    }

    @Nullable
    protected IntRange parseSlots(String path, @Nullable Object slots, int invSize) {
        // Collects every valid range; an entry that fails parsing is logged by parseSlotEntry and
        // skipped, so the others still count.
        List<IntRange> ranges = new ArrayList<>();

        if (slots != null) {
            // A YAML list gives one entry per element, for example [1, "10-18"]; any other value
            // is read as a single entry through toString.
            if (slots instanceof List) {
                for (Object slotEntry : (List<Object>) slots) {
                    if (slotEntry == null) continue;

                    IntRange range = parseSlotEntry(slotEntry.toString(), path, invSize);
                    if (range != null) {
                        ranges.add(range);
                    }
                }
            } else {
                IntRange range = parseSlotEntry(slots.toString(), path, invSize);
                if (range != null) {
                    ranges.add(range);
                }
            }
        }

        if (ranges.isEmpty()) {
            return null;
        } else {
            // One range is returned as is; several are wrapped so the menu sees a single combined
            // range. With no valid entry the caller gets null and chooses a fallback.
            return ranges.size() == 1 ? ranges.get(0) : new CompositeRange(ranges);
        }
    }

    protected IntRange parseSlotEntry(String slotEntry, String path, int invSize) {
        // Slots in the file are 1-based and are shifted to 0-based here; "10-18" with invSize 27
        // becomes the interval 9..17.
        if (slotEntry.contains("-")) {
            // "5-" splits into one part, so d[1] throws and is caught below; "-3" gives an empty
            // first part, which fails parseInt.
            String[] d = slotEntry.split("-");

            int start, end;

            try {
                start = Integer.parseInt(d[0]) - 1;
                end = Integer.parseInt(d[1]) - 1;
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                log(Level.WARNING, "Invalid slot range: " + slotEntry + " - " + ex.getMessage());
                return null;
            }

            // Equal ends are allowed, so "4-4" is a one-slot interval 3..3.
            if (end < start) {
                log(Level.WARNING, "Invalid slot range: " + slotEntry + " - End must be larger than start.");
                return null;
            }

            // Both ends are checked against the inventory size; if either fails, the method falls
            // through to return null.
            if (isValidSlot(path, start, invSize) && isValidSlot(path, end, invSize)) {
                return new IntervalRange(start, end);
            }
        } else {
            int slot;

            try {
                // A single slot is also 1-based: "1" maps to slot 0 and "0" maps to -1, which
                // isValidSlot rejects.
                slot = Integer.parseInt(slotEntry) - 1;
            } catch (NumberFormatException ex) {
                log(Level.WARNING, "Invalid slot: " + slotEntry);
                return null;
            }

            if (isValidSlot(path, slot, invSize)) {
                return new SingleRange(slot);
            }
        }

        // Reached when a parsed slot or range end is out of bounds; the reason was already logged.
        return null;
    }

    /**
     * A slot is valid when 0 <= slot < invSize; in a 27-slot menu, 26 is the last valid index.
     */
    private boolean isValidSlot(String path, int slot, int invSize) {
        if (slot < 0) {
            log(Level.WARNING, "Invalid slot. Can't be negative: " + slot + " Path: " + path);
            return false;
        }

        if (slot >= invSize) {
            log(Level.WARNING, "Invalid slot. Can't be larger than GUI size: " + slot + " Path: " + path);
            return false;
        }

        return true;
    }

    /**
     * Returns an array of sound, volume and pitch, in that order; volume and pitch default to 1.0
     * when not given.
     */
    protected Object[] parseSound(@NotNull String id, Map<String, Object[]> map, @Nullable String input) {
        Sound sound = null;
        float volume = 1.0F, pitch = 1.0F;

        if (input != null) {
            try {
                // Input has the form NAME[:volume[:pitch]], for example "NAME:0.5:2" gives volume
                // 0.5 and pitch 2.0.
                String[] d = Objects.requireNonNull(input, "sound can not be null").split(":");
                sound = Sound.valueOf(d[0]);

                if (d.length > 1) {
                    volume = Float.parseFloat(d[1]);

                    if (d.length > 2) {
                        pitch = Float.parseFloat(d[2]);
                    }
                }
            } catch (IllegalArgumentException | NullPointerException ex) {
                log(Level.WARNING, "Invalid sound: " + input);
            }
        } else {
            // With no own sound, the part of the id before the first underscore picks a common
            // sound, so id "confirm_yes" looks up "confirm" in the map.
            String d = id.split("_")[0];
            if (map != null && map.containsKey(d)) {
                return map.get(d);
            }
        }

        // With no input and no common match, the result holds a null sound, which callers use to
        // tell that no sound is set.
        return new Object[]{sound, volume, pitch};
    }

    protected void log(Level level, String message) {
        plugin.getLogger().log(level, "[GUI] " + message);
    }

    protected Consumer<Player> buildAction(@Nullable List<String> commands, @Nullable Sound sound, float volume, float pitch) {
        // Returns null when there are neither commands nor a sound, so callers can tell that the
        // item has no click action.
        if ((commands != null && !commands.isEmpty()) || sound != null) {
            List<CommandAction> commandData;

            if (commands != null) {
                // Commands are parsed once here and the parsed actions are reused on every click.
                commandData = parseCommands(commands);
            } else {
                commandData = null;
            }

            return player -> {
                if (commandData != null) {
                    for (CommandAction data : commandData) {
                        // Placeholder arrays are null, so commands run with only {player} and any
                        // parser placeholders resolved.
                        data.execute(player, null, null);
                    }
                }

                if (sound != null) {
                    // The sound plays at the player's own location after all commands have run.
                    player.playSound(player.getLocation(), sound, volume, pitch);
                }
            };
        } else {
            return null;
        }
    }

    protected void reload(@Nullable String folder, @Nullable String language) {
        // A null argument keeps the current folder or language, as loadLanguage relies on.
        if (folder != null) this.folder = folder;
        if (language != null) this.language = language;
        // Both maps are cleared first so menus and messages no longer in the file do not survive
        // the reload.
        menus.clear();
        messages.clear();
        loadMenus();
    }

    @NotNull
    private File getMenuFile() {
        // Resolves to <data folder>/<folder>/<lowercased plugin name>-gui-<language>.yml.
        return new File(plugin.getDataFolder().getAbsolutePath() + File.separator + folder, TextUtil.toLower(plugin.getName()) + "-gui-" + language + ".yml");
    }

    protected final String getLanguageFileName() {
        // With suffix "menus" this yields "_menus.yml", the name used for the fallback user file
        // and for the bundled resources.
        return "_" + suffix + ".yml";
    }

    @SuppressWarnings("unchecked")
    public final void loadMenus() {
        String path = plugin.getDataFolder().getAbsolutePath() + File.separator + folder;
        // Creates the folder so a later save has a place to write the file.
        new File(path).mkdirs(); //make sure directory exists
        File file = getMenuFile();

        if (!file.exists()) {
            // When the plugin-named file is missing, the file named <language>_<suffix>.yml is
            // used instead.
            file = new File(path,  language + getLanguageFileName());
        }

        boolean existed = file.exists();
        // A forced default language deletes the user's file so it is rebuilt from defaults; if
        // deletion fails, existed stays true and the old file is still used.
        if (existed && Language.isForceDefault(language)) {
            existed = !file.delete();
        }
        // Flattened key/value map from the bundled en-US file; it serves as the reference for
        // missing, outdated and reset values.
        Map<String, Object> defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(plugin.getResource("Language/en-US" + getLanguageFileName()), "couldn't load default GUI file. Please restart your server."), StandardCharsets.UTF_8)).getValues(true);
        boolean error = false;

        FileConfiguration fc;

        if (existed) {
            fc = YamlConfiguration.loadConfiguration(file);

            // A file that loads with no values at all is taken as a YAML syntax error.
            if (fc.getValues(true).isEmpty()) { //error while loading (probably)
                for (int i = 0; i < 8; i++) {
                    // The same warning is logged eight times.
                    log(Level.WARNING, "You have at least one YML format mistake in your GUI language file (" + file.getName() + "). Your language file can't load. THIS IS NOT A PLUGIN ISSUE! Please paste your file here and see which mistakes you did: https://yaml-online-parser.appspot.com/");
                }

                // error keeps the user's broken file from being overwritten later, while the
                // bundled default content is used for this session.
                error = true;
                fc = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(plugin.getResource("Language/en-US" + getLanguageFileName()), "couldn't read default language, please restart your server"), StandardCharsets.UTF_8));
            }
        } else {
            fc = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(plugin.getResource("Language/en-US" + getLanguageFileName()), "couldn't read default language, please restart your server"), StandardCharsets.UTF_8));
        }

        //load definitions
        FileConfiguration definitions = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(plugin.getResource("definitions" + getLanguageFileName()), "couldn't read definitions" + getLanguageFileName() + ", please restart your server"), StandardCharsets.UTF_8));
        // Definitions are merged into the defaults and, on duplicate keys, replace the en-US
        // values.
        defaults.putAll(definitions.getValues(true));

        //add missing values into 'fc' from defaults
        Map<String, Object> currentValues = fc.getValues(true);

        // currentValues is a snapshot taken before defaults are filled in, so the additions report
        // below still sees which keys were missing from the file.
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            if (!currentValues.containsKey(entry.getKey())) {
                fc.set(entry.getKey(), entry.getValue());
            }
        }

        ConfigurationSection guisSec = fc.getConfigurationSection("gui");

        if (guisSec != null) {
            Collection<String> removed = new ArrayList<>();

            //remove all outdated (not-existing) values from yml
            for (String section : guisSec.getKeys(false)) {
                ConfigurationSection se = guisSec.getConfigurationSection(section);
                if (se == null) continue;

                // For a top-level menu such as "main" the path is "gui.main"; a menu whose path is
                // not in the defaults is removed from the file.
                String menuPath = Objects.requireNonNull(se.getCurrentPath(), "menu path can't be null");

                if (!defaults.containsKey(menuPath)) {
                    fc.set(menuPath, null);
                    removed.add(menuPath + ".*");
                    continue;
                }

                // A menu queued for reset is replaced as a whole by its default section.
                if (resetMenus.contains(TextUtil.toLower(se.getName()))) {
                    log(Level.INFO, "Resetting menu: " + menuPath);
                    fc.set(menuPath, defaults.get(menuPath)); //add back into config
                }
            }

            // Additions are only reported for a file that was really loaded; a new or broken file
            // would otherwise report every key as new.
            if (existed && !error) {
                List<String> additions = new ArrayList<>();

                for (String line : defaults.keySet()) {
                    if (!currentValues.containsKey(line)) {
                        //missing value in config

                        if (!line.startsWith("general")) {
                            //not general (!): gui value
                            int ind = line.lastIndexOf(".");
                            // A top-level key with no dot cannot name an item and is skipped.
                            if (ind == -1) continue;

                            String item = line.substring(0, ind);
                            // Only item paths with at least three dots count:
                            // "gui.main.items.default.close.name" yields
                            // "gui.main.items.default.close", while "gui.main.title" yields
                            // "gui.main" and is skipped.
                            if (StringUtils.countMatches(item, ".") < 3) continue;

                            if (!additions.contains(item)) {
                                additions.add(item);
                            }
                        } else {
                            //is general (!): general value
                            additions.add(line);
                        }
                    }
                }

                if (!additions.isEmpty()) {
                    log(Level.INFO, "Added " + additions.size() + " new value(s) to the GUI file. More info -> /plugins/" + plugin.getName() + "/changelog.txt");
                    CorePlugin.appendChangelog(plugin, "", "--> GUI file (" + language + ".yml): ");

                    for (String entry : additions) {
                        // Entries under "general." are written to the changelog as strings; all
                        // others as items.
                        CorePlugin.appendChangelog(plugin, "+ " + (entry.startsWith("general.") ? "String" : "Item") + ": " + entry);
                    }
                }

                if (!removed.isEmpty()) {
                    log(Level.INFO, "Removed " + removed.size() + " no longer used values from language file: " + removed);
                }
            }

            loadConfig(fc, defaults, removed);

            //save
            if (!error) saveFile(fc, file);

            //refresh open menus
            PlayerCacheManager database = CorePlugin.getInstance().getPlayerCacheManager();
            // Every online player's open menu is refreshed so it shows the newly loaded texts and
            // items.
            Bukkit.getOnlinePlayers().forEach(player -> {
                Menu<?, ?, ?, ?> menu = database.getPlayerDataOf(player).getOpenMenu();
                if (menu != null) {
                    menu.refreshAll();
                }
            });
        }

        //clear
        resetItems.clear();
        // Reset requests are one-shot; they are also cleared when the file has no gui section.
        resetMenus.clear();
    }

    public abstract void registerMenus();

    protected final Map<String, Object> parseItemData(@Nullable AbstractMenuLoader<A, V, W, C>.CommonItem commonItem, ConfigurationSection itemSec) {
        // Falls back to an immutable empty map when the item has neither its own data section nor
        // a common item.
        Map<String, Object> dataMap = Collections.emptyMap();

        try {
            ConfigurationSection data = itemSec.getConfigurationSection("data");

            if (data != null) {
                dataMap = new HashMap<>();

                for (Map.Entry<String, Object> entry : data.getValues(true).entrySet()) {
                    // Keys are lowercased and taken deep, so a nested "Foo.Bar" becomes "foo.bar".
                    dataMap.put(TextUtil.toLower(entry.getKey()), entry.getValue());
                }
            } else if (commonItem != null) {
                // Without its own data, the item gets a copy of the common item's data, so later
                // changes to it do not affect the common item.
                dataMap = new HashMap<>(commonItem.item.getData());
            }
        } catch (Throwable e) {
            // Any failure is logged and whatever was built so far is returned, possibly a partly
            // filled map.
            log(Level.WARNING, "Failed to load data values for item. Item: " + itemSec.getCurrentPath());
            e.printStackTrace();
        }

        return dataMap;
    }

    protected IntRange parseRange(ConfigurationSection guiSec,
                                         IntRange commonRange,
                                         int size) {
        // Slots come from the menu's "entries" value; the common range is used only when that
        // yields nothing valid.
        IntRange range = parseSlots(guiSec.getCurrentPath(), guiSec.get("entries"), size);

        if (range == null) {
            if (commonRange != null) {
                range = commonRange;
            }

            if (range == null) {
                log(Level.WARNING, "No slot ranges configured for menu: " + guiSec.getCurrentPath());
                // With no usable range at all, the menu falls back to an unbounded range after a
                // warning.
                range = UnboundItemConfig.UNBOUNDED;
            }
        }

        return range;
    }

    protected final void checkItem(FileConfiguration fc, ConfigurationSection itemSec, boolean isCustom, Map<String, Object> defaults, Collection<String> removed, ItemType itemType) {
        String itemPath = Objects.requireNonNull(itemSec.getCurrentPath(), "item path can't be null");

        // Custom items are left untouched; only items that should come from the defaults are
        // pruned or reset.
        if (!isCustom) {
            if (!defaults.containsKey(itemPath)) {
                // An item missing from the defaults is removed unless its type is CUSTOM, and its
                // path is reported as removed.
                if (itemType != ItemType.CUSTOM) {
                    fc.set(itemPath, null); //remove outdated item
                    removed.add(itemPath + ".*");
                }
            } else if (resetItems.contains(TextUtil.toLower(itemPath))) {
                //add back into config
                Object o = defaults.get(itemPath);
                // A reset is skipped when the default value is null, so the current value stays.
                if (o == null) return;
                fc.set(itemPath, o);
            }
        }
    }

    protected abstract void loadItems(String guiName,
                                      MenuType menuType,
                                      @Nullable ConfigurationSection itemsSec,
                                      int size,
                                      Map<String, C> items,
                                      FileConfiguration fc,
                                      Map<String, Object> defaults,
                                      Collection<String> removed, Map<String, Object[]> commonSounds_click,
                                      Map<String, Object[]> commonSounds_set,
                                      boolean checkDefaults,
                                      ItemSource source);

    protected abstract A createMenu(FileConfiguration fc,
                                    ConfigurationSection guiSec,
                                    String key,
                                    boolean menuCmd,
                                    MenuType menuType,
                                    Map<String, Object> defaults,
                                    Collection<String> removed,
                                    Map<String, Object[]> commonSounds_click,
                                    Map<String, Object[]> commonSounds_set);

    protected abstract void applyMenuDefaults(FileConfiguration fc,
                                              Map<String, Object> defaults,
                                              Collection<String> removed,
                                              Map<String, Object[]> commonSounds_click,
                                              Map<String, Object[]> commonSounds_set);

    /**
     * Pairs a parsed item value with its lore text, used as the fallback source when an item lacks
     * its own data section.
     */
    public class CommonItem {

        public final V item;
        public final List<String> plainLore;

        public CommonItem(V item, List<String> plainLore) {
            this.item = item;
            this.plainLore = plainLore;
        }
    }

    //parse items from given gui and return its placeholder items
    @SuppressWarnings("unchecked")
    protected final LinkedHashMap<String, V> loadMenuItems(ConfigurationSection guiSec,
                                                           MenuType menuType,
                                                           int size,
                                                           Map<String, C> items,
                                                           FileConfiguration fc,
                                                           Map<String, Object> defaults,
                                                           Collection<String> removed, Map<String, Object[]> commonSounds_click,
                                                           Map<String, Object[]> commonSounds_set) {
        //load default/custom items
        loadItems(guiSec.getName(), menuType, guiSec.getConfigurationSection("items.default"), size, items, fc, defaults, removed, commonSounds_click, commonSounds_set, true, ItemSource.NORMAL);
        // Default items load first, then custom items, then each patch in the order of the patches
        // array; all of them write into the same items map.
        loadItems(guiSec.getName(), menuType, guiSec.getConfigurationSection("items.custom"), size, items, fc, defaults, removed, commonSounds_click, commonSounds_set, true, ItemSource.NORMAL);

        //add items patches, if existing
        for (String patch : patches) {
            loadItems(guiSec.getName(), menuType, guiSec.getConfigurationSection("items.patches." + patch), size, items, fc, defaults, removed, commonSounds_click, commonSounds_set, true, ItemSource.PATCH);
        }

        //collect placeholder items
        LinkedHashMap<String, V> menuItemConfigs = new LinkedHashMap<>();

        // Only items of type PLACEHOLDER are returned, in the iteration order of the items map;
        // the cast from C to V is unchecked.
        for (Map.Entry<String, C> entry : items.entrySet()) {
            if (entry.getValue().type == ItemType.PLACEHOLDER) {
                menuItemConfigs.put(entry.getKey(), (V) entry.getValue());
            }
        }

        return menuItemConfigs;
    }

    @SuppressWarnings("unchecked")
    private void loadConfig(FileConfiguration fc, Map<String, Object> defaults, Collection<String> removed) {
        // Common sounds are read from two subsections, "set" and "click", into two maps that are
        // handed to every menu.
        ConfigurationSection commonSoundsSec = fc.getConfigurationSection("common_sounds");
        Map<String, Object[]> commonSounds_set = new HashMap<>(), commonSounds_click = new HashMap<>();

        if (commonSoundsSec != null) {
            for (String type : new String[]{"set", "click"}) {
                ConfigurationSection sec = commonSoundsSec.getConfigurationSection(type);

                if (sec != null) {
                    for (String key : sec.getKeys(false)) {
                        Object[] o = parseSound(key, null, sec.getString(key));
                        // An entry whose sound could not be parsed, or was absent, is dropped
                        // instead of being stored with a null sound.
                        if (o[0] != null) {
                            (type.equalsIgnoreCase("set") ? commonSounds_set : commonSounds_click).put(key, o);
                        }
                    }
                }
            }
        }

        //add missing menu config options
        applyMenuDefaults(fc, defaults, removed, commonSounds_click, commonSounds_set);
        // The gui section is read only after applyMenuDefaults has had a chance to add missing
        // menu options to fc.
        ConfigurationSection guisSec = fc.getConfigurationSection("gui");

        //load gui
        if (guisSec != null) {
            // Each gui key gives one menu; after the loop, applyGeneralDefaults runs only when the
            // gui section exists.
            for (String gui : guisSec.getKeys(false)) {
                ConfigurationSection guiSec = guisSec.getConfigurationSection(gui);
                MenuType menuType = MenuType.parseType(gui);

                //load menu
                if (guiSec != null) {
                    // The menu type prefix is stripped and the rest lowercased to form the key
                    // passed to createMenu.
                    String key = TextUtil.toLower(menuType.stripPrefix(guiSec.getName()));
                    // A menu gets a command unless "menu-cmd" is set to false.
                    boolean menuCmd = guiSec.getBoolean("menu-cmd", true);
                    A menu = createMenu(fc, guiSec, key, menuCmd, menuType, defaults, removed, commonSounds_click, commonSounds_set);
                    // Menus are stored under the id the created menu reports, not under the key
                    // computed above.
                    menus.put(menu.id, menu);
                } else {
                    log(Level.WARNING, "GUI section does not exist: " + gui);
                }
            }

            //add missing general config options
            applyGeneralDefaults(fc, defaults, removed);
        } else {
            log(Level.WARNING, "GUIs section does not exist.");
        }

        //load messages
        ConfigurationSection general = fc.getConfigurationSection("general");

        // Message keys are taken deep and relative to the general section, lowercased with any
        // ".general." part removed; "Errors.NotFound" becomes "errors.notfound".
        if (general != null) {
            for (Map.Entry<String, Object> pair : general.getValues(true).entrySet()) {
                Object o = pair.getValue();

                if (o instanceof MemorySection) { //ignore "sub"-sections (containing other keys)
                    continue;
                } else if (o instanceof List) {
                    // Lists are translated in place in the configuration but not stored in the
                    // messages map.
                    List<String> list = (List<String>) o;

                    for (int i = 0; i < list.size(); i++) {
                        list.set(i, TextUtil.translate(list.get(i)));
                    }
                } else {
                    messages.put(TextUtil.toLower(pair.getKey()).replace("." + "general" + ".", ""), TextUtil.translate((String) o));
                }
            }
        }
    }

    protected abstract void applyGeneralDefaults(FileConfiguration fc, Map<String, Object> defaults, Collection<String> removed);

    @NotNull
    public final String getLanguage() {
        return language;
    }

    protected static boolean containsPlaceholder(@Nullable List<String> list) {
        if (list != null) {
            for (String line : list) {
                // This checks Language.PLACEHOLDER_PATTERN, which is a different field from this
                // class's own COMMAND_PATTERN.
                if (Language.PLACEHOLDER_PATTERN.matcher(line).find()) {
                    // Returns at the first line with a placeholder; a null or empty list gives
                    // false.
                    return true;
                }
            }
        }

        return false;
    }

    public final void markItemForReset(@NotNull String key) {
        // Expects the full item path; it is lowercased to match the lowercased item path checkItem
        // compares against.
        resetItems.add(TextUtil.toLower(key));
    }
}
