/*
 * Keeps a YAML config file on disk in step with a bundled resource, loads its entries into
 * lowercase-keyed in-memory maps, and serves typed lookups with fallbacks and warnings.
 * Construction merges the disk file with the bundled layout and registers the instance, but loads
 * no values. load() then re-reads the file, optionally rewrites it in basic mode with fixed
 * override values, and runs the subclass check. During loading, reloadValues sorts each entry into
 * sounds, times, lists, sets or plain values, and the parse and get methods read those maps back.
 * loadSounds reloads every registered instance.
 */
package me.selsarel.landsdiscordbot.lib.config;

import com.google.common.collect.ImmutableMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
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
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.config.ConfigBase;
import me.selsarel.landsdiscordbot.config.ConfigMode;
import me.selsarel.landsdiscordbot.config.ConfigValue;
import me.selsarel.landsdiscordbot.config.SoundEntry;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.service.value.ValueParser;
import me.selsarel.landsdiscordbot.core.config.rules.NameRules;
import me.selsarel.landsdiscordbot.core.config.playtime.PlaytimeEntry;
import me.selsarel.landsdiscordbot.core.config.playtime.PlaytimeTable;
import me.selsarel.landsdiscordbot.core.config.value.ValueMode;
import me.selsarel.landsdiscordbot.util.ColorParser;
import me.selsarel.landsdiscordbot.util.TextUtil;
import me.selsarel.landsdiscordbot.util.FileUtil;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BedrockGui extends ConfigBase implements ValueParser {

    /**
     * Holds every constructed instance, added by the constructor and never removed here;
     * loadSounds walks it.
     */
    private final static Collection<BedrockGui> instances = new ArrayList<>();
    /**
     * Plain option values keyed by lowercased dotted path, rebuilt by reloadValues;
     * loadPercentageOrNumber adds a key + ".nm" entry holding the ValueMode.
     */
    private final Map<String, Object> values = new HashMap<>();
    /**
     * Durations in seconds, keyed with "_time" removed; reloadValues does not clear this map, so
     * entries survive reloads until overwritten.
     */
    private final Map<String, Long> times = new HashMap<>();
    private final Map<String, NamespacedKey> namespacedKeys = new HashMap<>();
    /**
     * Like maps, materials and namespacedKeys, these are raw-typed; sets and lists are cleared on
     * each reload, but maps, materials and namespacedKeys are not.
     */
    private final Map<String, Set> sets = new HashMap<>();
    private final Map<String, List> lists = new HashMap<>();
    private final Map<String, Map> maps = new HashMap<>();
    private final Map<String, Material> materials = new HashMap<>();
    /**
     * Already includes the ".yml" extension added by the constructor.
     */
    private final String fileName;
    private final String folder;
    private final Map<String, SoundEntry> sounds = new HashMap<>();
    /**
     * Null means the bundled resource sits at the jar root under fileName.
     */
    @Nullable
    private final String internalFolder;

    /**
     * Manages config files.
     *
     * @param plugin Plugin
     * @param folder Folder of the file on disk
     */
    public BedrockGui(Plugin plugin, String folder, String fileName, String prefix) {
        // With no internal folder, the bundled resource is looked up by file name alone.
        this(plugin, null, folder, fileName, prefix);
    }

    /**
     * Manages config files.
     *
     * @param plugin         Plugin
     * @param internalFolder Folder of the resource inside the plugin, or null
     * @param folder         Folder of the file on disk
     */
    public BedrockGui(Plugin plugin, @Nullable String internalFolder, String folder, String fileName, String prefix) {
        super(plugin, prefix);
        this.internalFolder = internalFolder;
        this.folder = folder;
        // Callers pass the bare name, e.g. "messages" becomes "messages.yml" both on disk and in
        // the resource path.
        fileName += ".yml";
        this.fileName = fileName;

        // The disk file is merged with the bundled layout now, with no overrides; values stay
        // empty, and getters return their defaults until load is called.
        updateFile(Collections.emptyMap());
        // Registration lets loadSounds reload this instance later.
        instances.add(this);
    }

    public final boolean hasTime(String key) {
        return times.containsKey(TextUtil.toLower(key));
    }

    /**
     * Returns the text before the first colon, indentation kept, e.g. "  max-size: 5" gives "
     * max-size"; split drops the colon itself, so a header like "section:" yields a one-element
     * array.
     */
    private String getMappingKey(String[] mapping) {
        String op = mapping[0].endsWith(":") ? mapping[0].substring(0, mapping[0].length() - 1) : mapping[0];
        return op;
    }

    /**
     * Format string
     * @param def Definition line
     * @param overrides Values that replace the definition
     * @return Formatted definition
     */
    private String formatLine(String def, Map<String, Object> overrides) {
        // Overrides are matched on the line's own key with all spaces removed, so "  limit: 5"
        // with override limit=10 becomes "  limit: 10 # UNEDITABLE ...", keeping the original
        // indentation.
        String[] mapping = def.split(":");
        Object ov = overrides.get(getMappingKey(mapping).replace(" ", ""));
        if (ov != null) {
            return mapping[0] + ": " + ov.toString() + " # UNEDITABLE - BASIC MODE ENABLED. Not editable until \"basic-mode\" in config.yml is disabled.";
        }
        String d = def.trim();

        // With no override, a line that still carries the uneditable marker is cut at its last
        // '#', so "  limit: 10 # UNEDITABLE ..." goes back to "  limit: 10 " and keeps the value
        // basic mode had written.
        int index = d.split(" ").length > 1 && d.endsWith("UNEDITABLE - BASIC MODE ENABLED. Not editable until \"basic-mode\" in config.yml is disabled.") ? def.lastIndexOf("#") : -1;
        // Remove comments in case there are any
        if (index == -1) {
            return def;
        } else {
            return def.substring(0, index);
        }
    }

    protected final String getInternalPath(String fileName) {
        // For example internalFolder "lang" and "en.yml" give "lang/en.yml".
        return (internalFolder == null ? "" : internalFolder + "/") + fileName;
    }

    private void updateFile(@NotNull Map<String, Object> overrides) {
        // Copies the bundled file first when missing, so there is always an old file to merge.
        ensureFileExists();

        File file = new File(folder, fileName);
        if (file.exists()) {
            BufferedReader readerOld = null;
            BufferedReader readerNew = null;
            PrintWriter writer = null;

            try {
                readerOld = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));

                // Get old values
                List<String> oldStringsTemp = FileUtil.readLines(readerOld);
                readerOld.close();
                // Old lines keyed by their text before the colon; insertion order matters because
                // the list pass below expects item lines right after their "_list" marker.
                Map<String, String> map_old = new LinkedHashMap<>();

                // Counter that keeps list item keys distinct, e.g. "  - a" is stored as "- a_0"
                // and the next item as "- b_1".
                int listValueUnique = 0;
                for (String string : oldStringsTemp) {
                    String input = string.replaceFirst("\\s++$", "");
                    // Unindented comments are dropped here; comments are always taken from the
                    // bundled file when writing.
                    if (input.startsWith("#")) {
                        continue;
                    }

                    String[] mapping = input.split(":");
                    String type = getMappingKey(mapping);
                    // A "_list" marker keeps its whole line, so an inline "[]" (empty list) can be
                    // detected later.
                    if (type.endsWith("_list")) {
                        // List only holds marker
                        map_old.put(type, string);
                    } else {
                        String type_trimmed = type.trim();
                        // Items are stored under their trimmed text, so in map_old they always
                        // start with "-", which the list pass uses to tell them from options.
                        if (type_trimmed.startsWith("-")) {
                            // List value, make key unique because value is already stored
                            map_old.put(type_trimmed + "_" + (listValueUnique++), string);
                        } else if (mapping.length == 1) {
                            // A line with no colon, such as a section header or an indented
                            // comment without one, carries no value to keep.
                            continue; // List or map header
                        } else {
                            // The key keeps indentation but not the section path, so two options
                            // with the same name and indentation under different sections share
                            // one entry and the later line wins.
                            map_old.put(type, string);
                        }
                    }
                }

                // A missing bundled resource throws here, before the writer is opened, so the
                // catch below logs the failure and the disk file is left unchanged.
                readerNew = new BufferedReader(new InputStreamReader(Objects.requireNonNull(plugin.getResource(getInternalPath(fileName)), "File doesn't exist: " + fileName), StandardCharsets.UTF_8));
                // Get new values
                List<String> newStrings = FileUtil.readLines(readerNew);
                readerNew.close();
                // Used only to warn about duplicate keys in the bundled file; the write pass below
                // still writes every line.
                Set<String> map_new = new HashSet<>();

                for (String newString : newStrings) {
                    String input = newString.replaceFirst("\\s++$", "");
                    // Blank lines, section headers, comments and list items hold no standalone
                    // option to check.
                    if (input.replace(" ", "").isEmpty()) {
                        continue;
                    }
                    if (input.endsWith(":")) {
                        continue;
                    }

                    String[] mapping = input.split(":");

                    String type = mapping[0];

                    String type_trimmed = type.trim();

                    if (type_trimmed.startsWith("#") || type_trimmed.startsWith("-")) {
                        continue; // Skip comments and list values
                    }

                    if (map_new.contains(type)) {
                        log(Level.WARNING, "The config file (" + fileName + ") includes a duplicate value: " + type);
                        continue;
                    }

                    map_new.add(type);
                }

                // Opening the stream truncates the file; from here it is rebuilt line by line in
                // the bundled file's order.
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)));
                List<String> additions = new ArrayList<>();
                // setAnyValue means the old file's items, or its "[]", were written for the
                // current list, so the bundled default items are skipped; listKeySet means the
                // current list's marker has been written.
                boolean setAnyValue = false;
                boolean listKeySet = false;

                for (String newString : newStrings) {
                    String input = newString.replaceFirst("\\s++$", "");
                    if (input.replace(" ", "").isEmpty()) {
                        // Blank lines follow the bundled layout.
                        writer.println(""); // New line
                        continue;
                    }

                    String[] mapping = input.split(":");

                    String type = getMappingKey(mapping);
                    String type_trimmed = type.trim();
                    if (type_trimmed.startsWith("#")) {
                        // Comments always come from the bundled file, so comment changes reach
                        // existing installs.
                        writer.println(newString); // Comment
                    } else if (type.endsWith("_list")) {
                        listKeySet = false;
                        setAnyValue = false;

                        // Scans the old entries in file order: first for this marker, then for the
                        // item lines that directly follow it.
                        for (Map.Entry<String, String> entry : map_old.entrySet()) {
                            if (!listKeySet) {
                                if (entry.getKey().equals(type)) {
                                    String oldString = entry.getValue();
                                    // An old marker without "[]" is written, and any "-" entries
                                    // after it are copied; if none follow, setAnyValue stays false
                                    // and the bundled defaults below are written instead.
                                    if (!oldString.replace(" ", "").endsWith("[]")) {
                                        // There was a list value, newline so yaml understands
                                        writer.println(formatLine(oldString, overrides));
                                        listKeySet = true;
                                        continue;
                                    } else {
                                        // The list was just marked as a list
                                        writer.println(formatLine(oldString, overrides));
                                        listKeySet = true;
                                        setAnyValue = true;
                                        break;
                                    }
                                } else {
                                    continue;
                                }
                            } else if (entry.getKey().startsWith("-")) {
                                // Old list items are copied as they were, without override
                                // formatting.
                                writer.println(entry.getValue());
                                setAnyValue = true;
                            } else {
                                // The first entry that is not an item ends this list.
                                break;
                            }
                        }

                        // A marker new to the file is written with its bundled default items,
                        // which the flags leave enabled, and is recorded as an addition.
                        if (!listKeySet) {
                            writer.println(newString);
                            additions.add(newString);
                            listKeySet = true;
                        }
                        // Skips the flag reset below, so the following item lines still see this
                        // list's state.
                        continue;
                    } else if (type_trimmed.startsWith("-")) {
                        // List value
                        if (!listKeySet || setAnyValue) {
                            continue;
                        }

                        writer.println(newString);
                        continue;
                    } else if (input.endsWith(":")) {
                        // Section header
                        writer.println(newString);
                    } else {
                        // Lookup uses the untrimmed key, so the old line is found only if its
                        // indentation is unchanged.
                        String oldString = map_old.get(type); // Old config values
                        if (oldString == null) {
                            // New value
                            writer.println(formatLine(newString, overrides));
                            additions.add(newString);
                        } else {
                            // Old value
                            writer.println(formatLine(oldString, overrides));
                        }
                    }

                    // Any other line ends the list context, so later "-" lines are not attached to
                    // an earlier list.
                    listKeySet = false;
                    setAnyValue = false;
                }

                writer.flush();
                writer.close();

                // Reload the plugin config
                plugin.reloadConfig();

                if (!additions.isEmpty()) {
                    // Logs a count and appends a heading and one "+ Option" line per added line to
                    // the plugin's changelog.
                    log(Level.INFO, "Added " + additions.size() + " new value(s) to the config file (" + fileName + "). More info -> /plugins/" + plugin.getName() + "/changelog.txt");
                    CorePlugin.appendChangelog(plugin, "", "--> Config file (" + fileName + "):");

                    for (String line : additions) {
                        CorePlugin.appendChangelog(plugin, "+ Option: " + line);
                    }
                }
            } catch (Exception ex) {
                // Each stream may already be closed; closing a closed reader or writer again does
                // nothing.
                if (readerOld != null) {
                    try {
                        readerOld.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (readerNew != null) {
                    try {
                        readerNew.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ex.printStackTrace();
                log(Level.INFO, "Failed to update config file. Please send error to support.");
            }
        } else {
            // Reached when saveResource did not produce the file.
            CorePlugin.logWarning("Couldn't create config file: " + fileName);
        }
    }

    public final void applyOverrides(@NotNull Map<String, Object> map, boolean isInitial) {
        // Reloads with checkBasic false, so this load does not call applyBasicMode and come back
        // here.
        updateFile(map);
        load(isInitial, false);
    }

    public static void loadSounds() {
        // Despite the name, each instance runs a full load with basic-mode checks, not only a
        // sound refresh.
        instances.forEach(c -> c.load(false, true));
    }

    /**
     * Returns seconds: for a string, a trailing m, h or d picks the unit and any other letter
     * means seconds, e.g. "2h" gives 7200 and "30s" gives 30; a bare number is seconds;
     * non-strings are read as Double (truncated), Integer or Long; null gives 0.
     */
    public static long parseTime(String key, Object o) {
        long set;
        if (o != null) {
            if (o instanceof String value) {
                TimeUnit timeUnit;
                // A one-character string gets no unit, so "5" parses as 5 seconds while a lone "m"
                // fails to parse and falls back to 60.
                Character character = value.length() > 1 ? value.charAt(value.length() - 1) : null;
                if (character == null || !Character.isLetter(character)) {
                    timeUnit = TimeUnit.SECONDS;
                    try {
                        set = Long.parseLong(value);
                    } catch (NumberFormatException e) {
                        CorePlugin.logWarning("Invalid time format detected. Using default instead. Please edit your config. Option: " + key + " Invalid: " + value);
                        set = 60;
                    }
                } else {
                    String s = character.toString();
                    if (s.equalsIgnoreCase("m")) {
                        timeUnit = TimeUnit.MINUTES;
                    } else if (s.equalsIgnoreCase("h")) {
                        timeUnit = TimeUnit.HOURS;
                    } else if (s.equalsIgnoreCase("d")) {
                        timeUnit = TimeUnit.DAYS;
                    } else {
                        timeUnit = TimeUnit.SECONDS;
                    }
                    try {
                        set = Long.parseLong(value.substring(0, value.length() - 1));
                    } catch (NumberFormatException e) {
                        CorePlugin.logWarning("Invalid time format detected. Using default instead. Please edit your config. Option: " + key + " Invalid: " + value);
                        // A bad number with a known unit falls back to 1 of that unit, e.g. "xm"
                        // gives 60 seconds; with seconds it falls back to 60.
                        set = timeUnit != TimeUnit.SECONDS ? 1 : 60;
                    }
                }
                // TimeUnit.convert saturates at Long.MAX_VALUE or Long.MIN_VALUE rather than
                // overflowing.
                set = TimeUnit.SECONDS.convert(set, timeUnit);
            } else {
                try {
                    if (o instanceof Double) {
                        set = ((Double) o).longValue();
                    } else if (o instanceof Integer) {
                        set = ((Integer) o).longValue();
                    } else {
                        // Any other type, such as a list, fails this cast and yields 0 with a
                        // warning.
                        set = (Long) o;
                    }
                } catch (ClassCastException ex) {
                    CorePlugin.logWarning("Failed to calculate time (" + key + "). THIS IS NOT A PLUGIN ISSUE. EXPECTED VALUE: NUMBER - Please configure this option correctly. Message: " + ex.getMessage());
                    set = 0;
                }
            }
        } else {
            set = 0;
        }

        return set;
    }

    public Object getObject(String key) {
        return values.get(TextUtil.toLower(key));
    }

    @Override
    public boolean parseBoolean(@NotNull String key) {
        Object o = values.get(TextUtil.toLower(key));
        try {
            // A missing key is false; a non-Boolean value fails the cast, is logged and also gives
            // false.
            return o != null && (boolean) o;
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: Boolean (true or false) | You need to edit this setting: " + key + " Message: " + e.getMessage());
        }
        return false;
    }

    @Override
    public @NotNull Color parseColor(@NotNull String key) {
        try {
            // Only number and index errors fall back to white; other exceptions from ColorParser
            // reach the caller.
            return ColorParser.parse(lookupString(key));
        } catch (NumberFormatException | IndexOutOfBoundsException ex) {
            log(Level.WARNING, "Invalid color code: " + lookupString(key) + " Option: " + TextUtil.toLower(key));
        }
        return Color.WHITE;
    }

    @Override
    public double parseDouble(@NotNull String key) {
        Object o = values.get(TextUtil.toLower(key));
        if (o == null) {
            return 0;
        }
        try {
            // Accepts Double or Integer, e.g. 3 gives 3.0; a Long or string fails the cast and
            // yields 0 after a warning.
            return o instanceof Double ? (double) o : ((Integer) o).doubleValue();
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: Double | You need to edit this setting: " + key + " Message: " + e.getMessage());
        }
        return 0D;
    }

    @Override
    public int parseInt(@NotNull String key) {
        Object o = values.get(TextUtil.toLower(key));
        if (o == null) {
            return 0;
        }
        try {
            // A Double is truncated, e.g. 2.9 gives 2; other types give 0 and print the stack
            // trace.
            return o instanceof Integer ? (int) o : ((Double) o).intValue();
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: Integer (number) | You need to edit this setting: " + key);
            e.printStackTrace();
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public <T> List<T> getList(@NotNull String key) {
        List list = lists.get(TextUtil.toLower(key));
        // A missing key gets a fresh empty list, so adding to it does not store anything in this
        // config.
        return (List<T>) (list != null ? list : new ArrayList<>());
    }

    public final boolean applyBasicMode(boolean isInitial) {
        // addEntries, defined outside this class, fills the override map; true is returned only
        // when it produced entries, meaning the file was rewritten and fully reloaded already.
        if (getMode() == ConfigMode.BASIC) {
            // Basic mode
            ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
            addEntries(builder);
            Map<String, Object> map = builder.build();

            if (!map.isEmpty()) {
                applyOverrides(map, isInitial);
                return true;
            }
        }

        return false;
    }

    @Override
    public long parseLong(@NotNull String key) {
        Object o = values.get(TextUtil.toLower(key));
        if (o == null) {
            return 0;
        }
        try {
            // Accepts Long or Integer; a Double fails the cast and yields 0 with a warning.
            return o instanceof Long ? (long) o : ((Integer) o).longValue();
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: Long | You need to edit this setting: " + key + " Message: " + e.getMessage());
        }
        return 0L;
    }

    @NotNull
    public Map getMap(String key) {
        Map map = maps.get(TextUtil.toLower(key));
        // Maps are filled only through setMap; reloadValues never writes or clears them.
        return map != null ? map : new HashMap<>();
    }

    public Material getMaterial(String key) {
        return materials.get(TextUtil.toLower(key));
    }

    public NamespacedKey getNamespacedKey(String key) {
        return namespacedKeys.get(TextUtil.toLower(key));
    }

    /**
     * Pairs with loadPercentageOrNumber, which stores the mode under key + ".nm".
     */
    public ValueMode getConfigFile(String key) {
        return (ValueMode) values.get(TextUtil.toLower(key));
    }

    public Set getSet(String key) {
        Set set = sets.get(TextUtil.toLower(key));
        return set != null ? set : new HashSet<>();
    }

    @Nullable
    @Override
    public String lookupString(@NotNull String key) {
        Object o = values.get(TextUtil.toLower(key));
        try {
            // A missing key returns a "not found" message instead of null, so callers always get
            // text.
            return o != null ? o.toString() : "String " + key + " not found.";
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: String (word) | You need to edit this setting: " + key + " Message: " + e.getMessage());
        }
        return null;
    }

    public List<String> getStringList(String key) {
        List<String> list = lists.get(TextUtil.toLower(key));
        return list != null ? list : new ArrayList<>();
    }

    @Nullable
    public List<String> getNullableStringList(String key) {
        return lists.get(TextUtil.toLower(key));
    }

    public long getTime(@NotNull String key) {
        try {
            // Unboxing a missing entry throws NullPointerException, which is turned into a warning
            // and 0.
            return times.get(TextUtil.toLower(key));
        } catch (NullPointerException ex) {
            log(Level.WARNING, "Time does not exist: " + key);
        }
        return 0L;
    }

    public final void withValue(String key, Consumer<ConfigValue> runnable) {
        Object o = getObject(key);
        // A key with no plain value falls back to its list, or to a fresh empty list, so the
        // consumer never receives null.
        if (o == null) {
            o = getList(key);
        }

        try {
            runnable.accept(new ConfigValue(key, o));
        } catch (Throwable e) {
            log(Level.WARNING, "You have a YML format mistake in your config. Issues might occur. THIS IS NOT A PLUGIN ISSUE. Option: " + key);
            e.printStackTrace();
        }
    }

    @NotNull
    public final NameRules getNameRules(@NotNull String path, int maxSQLLength) {
        // Just to check
        for (String val : new String[] {"color", "format", "numbers", "only-latin", "length"}) {
            if (!isFlagSet(path + "." + val)) {
                throw new IllegalArgumentException("Path does not contain name config. Value: " + val);
            }
        }

        final String finalPath = path + ".";
        // Each method reads the current values on every call, so a later reload changes the
        // answers without a new NameRules.
        return new NameRules() {
            @Override
            public boolean allowsColor() {
                return parseBoolean(finalPath + "color");
            }

            @Override
            public boolean allowsSpaces() {
                return parseBoolean(finalPath + "spaces");
            }

            @Override
            public boolean allowsFormat() {
                return parseBoolean(finalPath + "format");
            }

            @Override
            public boolean allowsNumbers() {
                return parseBoolean(finalPath + "numbers");
            }

            @Override
            public boolean onlyLatin() {
                return parseBoolean(finalPath + "only-latin");
            }

            @Override
            public int maxLength() {
                return parseInt(finalPath + "length");
            }

            @Override
            public int maxSqlLength() {
                return maxSQLLength;
            }
        };
    }

    public void tryRun(String key, Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            log(Level.WARNING, "You have a YML format mistake in your config. Issues might occur. THIS IS NOT A PLUGIN ISSUE. Option: " + key);
            e.printStackTrace();
        }
    }

    protected abstract void checkConfiguration(boolean isInitial);

    private void setRequiredValues() {
        // Runs on every validate, replacing the entry with a fresh key built from the plugin and
        // "spawned_by".
        registerNamespacedKeys("spawned_by");
    }

    protected void validate(boolean isInitial) {
        // Separate try blocks let checkConfiguration run even if registering keys fails.
        try {
            setRequiredValues();
        } catch (Throwable ex) {
            log(Level.WARNING, "Failed to set required values.");
        }

        try {
            checkConfiguration(isInitial);
        } catch (Throwable e) {
            log(Level.WARNING, "Failed to check configuration file for mis-configurations.");
            e.printStackTrace();
        }
    }

    public FileConfiguration getFileConfiguration() {
        // Parses the file from disk on each call; nothing is cached here.
        return loadConfiguration(folder, fileName);
    }

    protected FileConfiguration loadConfiguration(String folder, String fileName) {
        File f = getExistingFile(folder, fileName);
        if (f == null) {
            // Copies the bundled resource without replacing, then throws if the file still does
            // not exist.
            plugin.saveResource(getInternalPath(fileName), false);
            f = getExistingFile(folder, fileName);
            if (f == null) {
                throw new IllegalArgumentException("Could not create file: " + fileName);
            }
        }

        return YamlConfiguration.loadConfiguration(f);
    }

    @Nullable
    protected File getExistingFile(String folder, String fileName) {
        File f = new File(folder, fileName);
        if (!f.exists()) {
            return null;
        }

        return f;
    }

    @Nullable
    protected File getFile() {
        // May still return null if the bundled resource could not be copied.
        File file = getExistingFile(folder, fileName);
        if (file == null) {
            ensureFileExists();
            file = getExistingFile(folder, fileName);
        }

        return file;
    }

    @Nullable
    public SoundEntry getSound(String key) {
        return sounds.get(TextUtil.toLower(key));
    }

    @Nullable
    public String getString(String key) {
        try {
            // A missing key throws NullPointerException on toString, which becomes a warning and
            // null, unlike lookupString's message text.
            return values.get(TextUtil.toLower(key)).toString();
        } catch (NullPointerException ex) {
            log(Level.WARNING, "Option missing: " + key);
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: String (word) | You need to edit this setting: " + key + " Message: " + e.getMessage());
        }

        return null;
    }

    @Override
    public boolean isFlagSet(@NotNull String key) {
        // Checks only plain values, so keys held in lists, sets or times count as absent.
        return values.containsKey(TextUtil.toLower(key));
    }

    public void setTime(String key, long value) {
        times.put(TextUtil.toLower(key), value);
    }

    @NotNull
    public PlaytimeTable getExpirations(String path) {
        // Each entry is "playtime:offline", e.g. "10h:7d" gives playtime 36000 and offline 604800
        // seconds; fields after the second are ignored.
        List<String> list = getStringList(path);
        List<PlaytimeEntry> entries = new ArrayList<>();

        for (String entry : list) {
            String[] d = entry.split(":");
            if (d.length < 2) {
                log(Level.WARNING, "Invalid expiration entry: " + entry);
                continue;
            }

            long playtime;

            try {
                // parseTime uses the whole path as the key in its own warnings and handles bad
                // numbers itself with fallback values.
                playtime = parseTime(path, d[0]);
            } catch (NumberFormatException ex) {
                log(Level.WARNING, "Invalid expiration entry: " + entry + " Error: Invalid minutes amount: " + d[0]);
                continue;
            }

            long offline;

            try {
                offline = parseTime(path, d[1]);
            } catch (NumberFormatException ex) {
                log(Level.WARNING, "Invalid expiration entry: " + entry + " Error: Invalid minutes amount: " + d[1]);
                continue;
            }

            // Entries with no positive offline time are dropped, and playtime is raised to at
            // least 1 second.
            if (offline > 0) {
                entries.add(new PlaytimeEntry(Math.max(1, playtime), offline));
            }
        }

        // Sort by playtime highest -> lowest
        entries.sort((e1, e2) -> Long.compare(e2.playtime, e1.playtime));
        return new PlaytimeTable(entries);
    }

    public void playSound(Player player, Location location, String key) {
        SoundEntry sound = getSound(key);
        // An unconfigured or invalid sound key plays nothing.
        if (sound == null) {
            return;
        }

        player.playSound(location, sound.sound, sound.volume, sound.pitch);
    }

    public void playSound(Collection<Player> players, Location location, String key) {
        SoundEntry sound = getSound(key);
        if (sound == null) {
            return;
        }

        players.forEach(p -> p.playSound(location, sound.sound, sound.volume, sound.pitch));
    }

    public void reloadAll() {
        // A full reload counted as initial, including the basic-mode check.
        load(true, true);
    }

    public void load(boolean isInitial, boolean checkBasic) {
        // Order matters: the file must exist before values are read, and basic mode needs fresh
        // values; when it applies, its own reload already ran validate, so this one returns early.
        ensureFileExists();
        reloadValues();

        if (checkBasic && applyBasicMode(isInitial)) {
            return;
        }

        validate(isInitial);
    }

    protected void save(FileConfiguration fc) throws IOException {
        // getFile recreates the file from the bundled resource first if it was deleted.
        File file = getFile();
        if (file == null) {
            throw new FileNotFoundException("Can't save file that does not exist.");
        }

        fc.save(file);
    }

    protected void ensureFileExists() {
        File file = new File(folder, fileName);
        if (!file.exists()) {
            // With replace false an existing disk file is never overwritten.
            plugin.saveResource(getInternalPath(fileName), false);
        }
    }

    public void setList(String key, List list) {
        lists.put(TextUtil.toLower(key), list);
    }

    public void setMap(String key, Map map) {
        maps.put(TextUtil.toLower(key), map);
    }

    public void setMaterial(String key, Material material) {
        materials.put(TextUtil.toLower(key), material);
    }

    public void registerNamespacedKeys(String... keys) {
        for (String key : keys) {
            // The lowercased key is used both as the map key and as the NamespacedKey's key.
            key = TextUtil.toLower(key);
            namespacedKeys.put(key, new NamespacedKey(plugin, key));
        }
    }

    public void loadPercentageOrNumber(String key) {
        // Unlike other lookups, the key is used as given, so callers must pass the lowercase form
        // that reloadValues stored.
        Object o = values.get(key);

        ValueMode numberMode;
        int i;

        if (o == null) {
            numberMode = ValueMode.TOTAL;
            i = 0;
            log(Level.WARNING, "The value '" + key + "' is not configured. Expected: Number (time)");
        } else if (o instanceof String s) {
            // "25%" gives 25 in PERCENTAGE mode and a bad number such as "x%" falls back to 5; a
            // plain string like "10" gives TOTAL, while a non-integer plain string's
            // NumberFormatException is not caught here.
            if (s.endsWith("%")) {
                try {
                    i = Integer.parseInt(s.substring(0, s.length() - 1));
                } catch (NumberFormatException e) {
                    log(Level.WARNING, "Invalid number format detected. Please edit your config. This is not a plugin issue. Option: " + key);
                    i = 5;
                }
                numberMode = ValueMode.PERCENTAGE;
            } else {
                i = Integer.parseInt(s);
                numberMode = ValueMode.TOTAL;
            }
        } else {
            try {
                // An Integer is used directly; a Double or other type fails the cast and falls
                // back to 5.
                i = (int) o;
            } catch (ClassCastException e) {
                log(Level.WARNING, "Invalid number format detected. Please edit your config. This is not a plugin issue. Option: " + key + " Message: " + e.getMessage());
                i = 5;
            }

            numberMode = ValueMode.TOTAL;
        }

        values.put(key, i);
        // Stored beside the number under key + ".nm" for getConfigFile to read.
        values.put(key + ".nm", numberMode);
    }

    public void setSet(String key, Set set) {
        sets.put(TextUtil.toLower(key), set);
    }

    public void loadTime(String key) {
        key = TextUtil.toLower(key);
        storeTime(key, values.get(key));
    }

    public void storeTime(String key, Object o) {
        key = TextUtil.toLower(key);
        // Every "_time" in the key is removed, e.g. "cooldown_time" is stored as "cooldown"; the
        // raw value is removed so it is not also read as a plain option.
        setTime(key.replace("_time", ""), parseTime(key, o));
        values.remove(key);
    }

    public void setValue(String key, Object o) {
        values.put(TextUtil.toLower(key), o);
    }

    private void reloadValues() {
        // times, maps, materials and namespaced keys are not cleared here, so entries from earlier
        // loads remain.
        values.clear();
        lists.clear();
        sets.clear();
        sounds.clear();

        // getValues(true) returns every nested path as well as each section, and sections are
        // skipped since their leaves appear separately.
        for (Map.Entry<String, Object> value : getFileConfiguration().getValues(true).entrySet()) {
            Object o = value.getValue();
            if (o instanceof MemorySection) {
                continue;
            }

            String key = TextUtil.toLower(value.getKey());
            String[] d = key.split("\\.");

            if (key.endsWith("_sound") || key.startsWith("sounds.")) {
                // A value like "ENTITY_X:0.5:1.2" gives volume 0.5 and pitch 1.2; missing or
                // invalid parts keep 1, and an unknown sound name skips the entry.
                String val = o.toString().replace(" ", "");
                if (val.isEmpty()) {
                    continue;
                }

                String[] data = val.split(":");

                Sound sound;
                float volume, pitch;

                try {
                    sound = Sound.valueOf(TextUtil.toUpper(data[0]));
                    volume = 1f;
                    pitch = 1f;
                } catch (IllegalArgumentException e) {
                    log(Level.WARNING, "Invalid sound: " + TextUtil.toUpper(val) + " Option: " + key);
                    continue;
                }

                try {
                    volume = Float.parseFloat(data[1]);
                } catch (IndexOutOfBoundsException ignored) {
                } catch (NumberFormatException e) {
                    log(Level.WARNING, "Invalid sound (volume is invalid): " + TextUtil.toUpper(val) + " Option: " + key);
                }
                try {
                    pitch = Float.parseFloat(data[2]);
                } catch (IndexOutOfBoundsException ignored) {
                } catch (NumberFormatException e) {
                    log(Level.WARNING, "Invalid sound (pitch is invalid): " + TextUtil.toUpper(val) + " Option: " + key);
                }

                // For "join_sound", the trailing "_sound" is cut off and the sound is stored as
                // "join". For keys under "sounds.", the leading "sounds." is removed, so
                // "sounds.join" is stored as "join" too.
                String soundKey = key.endsWith("_sound") ? key.substring(0, key.length() - 6) : key;
                sounds.put(soundKey.substring(soundKey.startsWith("sounds.") ? 7 : 0), new SoundEntry(sound, volume, pitch));
                continue;
            }

            // Sound keys were handled first, so a key both under "sounds." and ending "_time" is
            // treated as a sound.
            if (key.endsWith("_time")) {
                storeTime(key, o);
                continue;
            }

            // Strip the suffix of a two-part last key segment (e.g. "name_list")
            if (d.length > 1) {
                String last = d[d.length - 1];
                String[] l = last.split("_");
                if (l.length == 2) {
                    key = key.replace("_" + l[1], "");
                }
            }

            if (o instanceof List) {
                // Null elements are dropped, and the result is a new list, not the configuration's
                // own.
                @SuppressWarnings("unchecked") List<Object> list = ((List<Object>) o).stream().filter(Objects::nonNull).collect(Collectors.toList());
                key = key.replace("_list", "");
                lists.put(key, list);
            } else if (o instanceof Set) {
                @SuppressWarnings("unchecked") Set<Object> set = ((Set<Object>) o).stream().filter(Objects::nonNull).collect(Collectors.toSet());
                key = key.replace("_list", "");
                sets.put(key, set);
            } else {
                // Everything else, including strings, numbers and booleans, becomes a plain value
                // for the parse methods.
                values.put(key, o);
            }
        }
    }
}
