/*
 * Keeps a plugin's YAML config file current and serves its values through typed, case-insensitive
 * lookups. When the file already exists, the constructor rebuilds it line by line from the bundled
 * default resource. Existing lines replace the matching default lines, and any keys that are new
 * are reported in the changelog. After that, loadValues reads the whole YAML tree and sorts each
 * entry by its type and key suffix into several maps: plain values, lists, sets, sounds and times
 * in seconds. The getters and the ValueParser methods read only from those maps. Every instance is
 * registered in a static collection, so reloadAll can re-read all of them.
 */
package me.selsarel.landsdiscordbot.config;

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
import java.util.Comparator;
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

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.config.value.ValueMode;
import me.selsarel.landsdiscordbot.core.config.playtime.PlaytimeEntry;
import me.selsarel.landsdiscordbot.core.config.playtime.PlaytimeTable;
import me.selsarel.landsdiscordbot.core.service.value.ValueParser;
import me.selsarel.landsdiscordbot.util.ColorParser;
import me.selsarel.landsdiscordbot.util.FileUtil;
import me.selsarel.landsdiscordbot.util.TextUtil;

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

/**
 * Holds one config file's parsed values. Keys are lower-cased on both store and lookup, so lookups
 * ignore case. Suffixes such as "_list", "_time" and "_sound" are removed from keys at load time,
 * so callers look values up by the shorter name.
 */
@Deprecated
public class ConfigFile implements ValueParser {

    /**
     * Each constructed instance is added at the end of its constructor and is never removed, so
     * reloadAll reaches every instance ever created.
     */
    private static final Collection<ConfigFile> instances = new ArrayList<>();
    /**
     * Scalar values keyed by lower-cased full dotted path. loadNumber also stores ValueMode
     * entries here, under the key with ".nm" appended.
     */
    private final Map<String, Object> values = new HashMap<>();
    /**
     * Durations in seconds, filled by convertTime for keys that end in "_time". The key is stored
     * without that suffix.
     */
    private final Map<String, Long> times = new HashMap<>();
    private final Map<String, NamespacedKey> namespacedKeys = new HashMap<>();
    /**
     * These three use raw types, so the element type is whatever the YAML parser produced. Null
     * elements are filtered out only for lists and sets loaded from the file.
     */
    private final Map<String, Set> sets = new HashMap<>();
    private final Map<String, List> lists = new HashMap<>();
    private final Map<String, Map> maps = new HashMap<>();
    private final Map<String, Material> materials = new HashMap<>();
    private final Plugin plugin;
    private final String prefix, fileName, folder;
    /**
     * Sounds keyed by path with any "sounds." prefix and "_sound" suffix removed, as computed in
     * loadValues.
     */
    private final Map<String, SoundEntry> sounds = new HashMap<>();
    /**
     * Optional validation run by isChecked on each reload. When it is null, the config counts as
     * checked.
     */
    private Runnable checker;

    /**
     * Merges and loads the config in one pass. The folder is the on-disk directory, and fileName
     * is given without an extension. The same name with ".yml" is also looked up as a bundled
     * resource. Any exception during the merge is caught and logged, and loading then goes ahead
     * with whatever file is on disk.
     */
    @SuppressWarnings({"resource", "unchecked"})
    public ConfigFile(Plugin plugin, String folder, String fileName, String prefix) {
        this.plugin = plugin;
        this.prefix = prefix;
        this.folder = folder;
        // The ".yml" extension is appended here, so passing "config.yml" would look for
        // "config.yml.yml".
        fileName += ".yml";
        this.fileName = fileName;

        //check if config exists, otherwise generate file
        File file = new File(folder, fileName);
        // A missing file is simply copied from the resource by saveDefault. Only an existing file
        // goes through the old/new merge.
        if (file.exists()) {
            BufferedReader readerOld = null;
            BufferedReader readerNew = null;
            PrintWriter writer = null;

            try {
                //read old settings
                readerOld = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
                // The whole old file is read into memory and closed first, because the same file
                // is reopened below for writing.
                List<String> oldStringsTemp = FileUtil.readLines(readerOld);
                readerOld.close();

                //combine old settings
                Map<String, String> map_old = new LinkedHashMap<>();
                int listValueUnique = 0;//for unique values
                for (String string : oldStringsTemp) {
                    // Only trailing whitespace is removed. Leading spaces stay part of the key, so
                    // keys match only at the same indentation.
                    String input = string.replaceFirst("\\s++$", "");

                    if (input.startsWith("#")) continue;
                    String[] mapping = input.split(":");
                    String type = mapping[0].endsWith(":") ? mapping[0].substring(0, mapping[0].length() - 1) : mapping[0];
                    // List keys are stored by key text. Any value after the colon, such as "[]",
                    // stays in the stored line.
                    if (type.endsWith("_list")) {
                        map_old.put(type, string);
                        continue;
                    }

                    //check if first char is a '-', if so, then it is part of the '_list'
                    String type_trimmed = type.trim();
                    if (type_trimmed.startsWith("-")) {
                        // Element lines get a counter suffix so that equal elements don't
                        // overwrite each other. For example, "- stone" becomes the key "- stone_0"
                        // and a second "- stone" becomes "- stone_1".
                        map_old.put(type_trimmed + "_" + listValueUnique++, string);
                        continue;
                    }

                    //if there is no ':' in the line, then it's not a key
                    if (mapping.length == 1) continue;
                    map_old.put(type, string);
                }

                //read new config file strings
                readerNew = new BufferedReader(new InputStreamReader(plugin.getResource(fileName), StandardCharsets.UTF_8));
                List<String> newStrings = FileUtil.readLines(readerNew);
                readerNew.close();

                //check the new file for duplicate keys
                Set<String> map_new = new HashSet<>();
                for (String newString : newStrings) {
                    String input = newString.replaceFirst("\\s++$", "");

                    //skip empty lines
                    if (input.replace(" ", "").isEmpty()) continue;
                    // A line ending in ":" is a section title, not a value, so it is never checked
                    // for duplicates.
                    if (input.endsWith(":")) continue;//skip titles

                    String[] mapping = input.split(":");
                    String type = mapping[0];

                    //skip comments and list elements
                    String type_trimmed = type.trim();
                    if (type_trimmed.startsWith("#")) continue;
                    if (type_trimmed.startsWith("-")) continue;

                    if (map_new.contains(type))
                        log(Level.WARNING, "The config file (" + fileName + ") includes a duplicate value: " + type);

                    map_new.add(type);
                }

                // Opening the stream truncates the file, so every line must be rewritten below.
                // Blank lines, comments and titles come from the new file, and values come from
                // the old file when their key exists there.
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)));
                List<String> additions = new ArrayList<>();
                // listKeySet means a "_list" key was just written. setAnyValue means the old file
                // supplied that list's contents, so the default "-" lines that follow must be
                // dropped.
                boolean setAnyValue = false;
                boolean listKeySet = false;

                for (String newString : newStrings) {
                    String input = newString.replaceFirst("\\s++$", "");

                    if (input.replace(" ", "").isEmpty()) {
                        writer.println("");
                        continue;
                    }

                    String[] mapping = input.split(":");
                    String type = mapping[0].endsWith(":") ? mapping[0].substring(0, mapping[0].length() - 1) : mapping[0];
                    String type_trimmed = type.trim();
                    // Resetting the list flags here means that any "-" lines after a comment are
                    // dropped, because no list key is active.
                    if (type_trimmed.startsWith("#")) {
                        writer.println(newString);//comment
                        listKeySet = false;
                        setAnyValue = false;
                        continue;
                    }

                    //for options like "list1_list", copy the old list key and the '-' elements that follow it
                    if (type.endsWith("_list")) {
                        listKeySet = false;
                        setAnyValue = false;
                        // Scans the ordered old entries for this list key, then copies the "-"
                        // entries that directly follow it.
                        for (Map.Entry<String, String> entry : map_old.entrySet()) {
                            if (!listKeySet) {

                                //skip until the list key is found
                                if (!entry.getKey().equals(type)) continue;

                                //if the old one has no [] value after ':', apply it and copy its elements
                                if (!entry.getValue().replace(" ", "").endsWith("[]")) {
                                    writer.println(entry.getValue());
                                    listKeySet = true;
                                    continue;
                                }

                                //the old list is empty, so apply the key and stop
                                writer.println(entry.getValue());
                                listKeySet = true;
                                setAnyValue = true;
                            } else {
                                // Copies one old element line unchanged. Any old element at all
                                // marks the list as supplied.
                                if (entry.getKey().startsWith("-")) {
                                    writer.println(entry.getValue());
                                    setAnyValue = true;
                                    continue;//print element
                                }
                            }
                            // Reached at the first non-element entry after the key, or right after
                            // an old "[]" key, so elements of later lists are never copied.
                            break;
                        }

                        // The key is absent from the old file, so the default key is written and
                        // recorded as an addition. With setAnyValue false, its default "-" lines
                        // are written next.
                        if (!listKeySet) {
                            writer.println(newString);//set new element
                            additions.add(newString);
                            listKeySet = true;
                            setAnyValue = false;
                        }
                        continue;
                    }

                    //skip default values, because the old _list values were already written
                    if (type_trimmed.startsWith("-")) {
                        //this method works in combination with the _list option, because there is always a _list option over
                        //a group of values which start with -
                        if (!listKeySet || setAnyValue) continue;//the old list already provided its values
                        writer.println(newString);//otherwise keep the default element
                        continue;
                    }

                    //check if its a title so we can print it without any old value
                    if (input.endsWith(":")) {
                        writer.println(newString);
                        listKeySet = false;
                        setAnyValue = false;
                        continue;
                    }

                    //not a _list, so normal option.
                    String oldString = map_old.get(type);
                    if (oldString != null) {
                        writer.println(oldString);//set old
                    } else {
                        writer.println(newString);//set new
                        additions.add(newString);
                    }

                    listKeySet = false;
                    setAnyValue = false;
                }

                // The file is closed before reloadConfig so the plugin re-reads the merged
                // content.
                writer.flush();
                writer.close();
                plugin.reloadConfig();

                // Only keys taken from the defaults are listed. Preserved old values are not
                // reported.
                if (!additions.isEmpty()) {
                    log(Level.INFO, "Added " + additions.size() + " new value(s) to the config file (" + fileName + "). More info -> /plugins/" + plugin.getName() + "/changelog.txt");

                    CorePlugin.appendChangelog(plugin, "", "--> Config file (" + fileName + "):");
                    for (String line : additions) {
                        CorePlugin.appendChangelog(plugin, "+ Option: " + line);
                    }
                }
            } catch (Exception ex) {
                // On failure, every stream that was opened is closed. Close errors are printed and
                // do not hide the original exception.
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
        } else saveDefault();//save default config

        // Values are loaded after the merge so they reflect the rewritten file. The instance is
        // registered only after that.
        loadValues();
        instances.add(this);
    }

    /**
     * Calls reload on every registered instance in creation order. Each one re-copies a missing
     * default, reloads its values and runs its checker.
     */
    public static void reloadAll() {
        instances.forEach(ConfigFile::reload);
    }

    /**
     * Converts a config value to seconds. A string may end with m, h or d for minutes, hours or
     * days. Any other trailing letter counts as seconds. Numbers are taken as seconds. A null
     * value, or an unsupported type, gives 0.
     */
    public static long parseTime(String key, Object o) {
        long set; //in seconds
        if (o != null) {
            if (o instanceof String) {

                String value = (String) o;
                Character character;
                // A one-character string is never treated as having a unit. "5" parses as 5
                // seconds, and "m" fails to parse and gives 0.
                if (value.length() > 1) {
                    character = value.charAt(value.length() - 1);
                } else character = null;
                TimeUnit timeUnit;

                // Only the last character is checked. For "10s" the unit is SECONDS and "10" is
                // parsed. For "1.5h" parsing fails and the fallback applies.
                if (character != null && Character.isLetter(character)) {//MINUTES, HOURS, DAY, otherwise seconds
                    switch (TextUtil.toLower(character.toString())) {
                        case "m" -> timeUnit = TimeUnit.MINUTES;
                        case "h" -> timeUnit = TimeUnit.HOURS;
                        case "d" -> timeUnit = TimeUnit.DAYS;
                        default -> timeUnit = TimeUnit.SECONDS;
                    }

                    try {
                        set = Long.parseLong(value.substring(0, value.length() - 1));
                    } catch (NumberFormatException e) {
                        CorePlugin.logWarning("Invalid time format detected. Please edit your config. Option: " + key + " Invalid: " + value);
                        // Fallback is one unit for m, h or d, or 60 seconds otherwise. For
                        // example, "xh" gives 1 hour and then 3600 seconds.
                        set = timeUnit != TimeUnit.SECONDS ? 1 : 60;
                    }
                } else {//only seconds
                    timeUnit = TimeUnit.SECONDS;

                    try {
                        set = Long.parseLong(value);
                    } catch (NumberFormatException e) {
                        CorePlugin.logWarning("Invalid time format detected. Using default instead. Please edit your config. Option: " + key + " Invalid: " + value);
                        set = 0;
                    }
                }

                // Scales the parsed count to seconds. For example, "5m" gives 5 minutes and then
                // 300, and "2d" gives 172800.
                set = TimeUnit.SECONDS.convert(set, timeUnit);
            } else {
                try {
                    // A Double is truncated, so 90.9 gives 90. An Integer is widened. Any other
                    // non-Long type fails the cast and gives 0.
                    if (o instanceof Double) {
                        set = ((Double) o).longValue();
                    } else if (o instanceof Integer) {
                        set = ((Integer) o);
                    } else {
                        set = (Long) o;
                    }
                } catch (ClassCastException ex) {
                    CorePlugin.logWarning("Failed to calculate time (" + key + "). THIS IS NOT A PLUGIN ISSUE. EXPECTED VALUE: NUMBER - Please configure this option correctly. Message: " + ex.getMessage());
                    set = 0;
                }
            }
        } else set = 0;

        return set; //in seconds
    }

    /**
     * Returns the stored object without conversion, or null when the key is absent or was moved to
     * another map at load time.
     */
    public Object lookupObject(String key) {
        return values.get(TextUtil.toLower(key));
    }

    /**
     * An absent key gives false without a warning. A value that is present but not Boolean is
     * logged and also gives false.
     */
    public boolean readBoolean(String key) {
        Object o = values.get(TextUtil.toLower(key));

        try {
            return o != null && (Boolean) o;
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: Boolean (true or false) | You need to edit this setting: " + key + " Message: " + e.getMessage());
            return false;
        }
    }

    public Color readColor(String key) {
        try {
            return ColorParser.parse(readString(key));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            log(Level.WARNING, "Invalid color code: " + readString(key) + " Option: " + key);
            return Color.WHITE;
        }
    }

    public double readDouble(String key) {
        Object o = values.get(TextUtil.toLower(key));
        if (o == null) return 0;

        try {
            // Accepts Double or Integer. A Long or String fails the cast and gives 0 with a
            // warning.
            return o instanceof Double ? ((Double) o) : ((double) ((Integer) o));
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: Double | You need to edit this setting: " + key + " Message: " + e.getMessage());
            return 0d;
        }
    }

    public int readInt(String key) {
        Object o = values.get(TextUtil.toLower(key));
        if (o == null) return 0;

        try {
            // Accepts Integer, or Double truncated toward zero, so 2.9 gives 2. Other types give
            // 0.
            return o instanceof Integer ? ((Integer) o) : ((Double) o).intValue();
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: Integer (number) | You need to edit this setting: " + key);
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect later lookups. An
     * absent key gives a fresh empty list that is not stored.
     */
    public <T> List<T> getList(String key) {
        List list = lists.get(TextUtil.toLower(key));
        return list != null ? list : new ArrayList<>();
    }

    public long readLong(String key) {
        Object o = values.get(TextUtil.toLower(key));
        if (o == null) return 0;

        try {
            // Accepts Long, or Integer widened. Any other type is logged and gives 0.
            return o instanceof Long ? ((Long) o) : ((long) ((Integer) o));
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: Long | You need to edit this setting: " + key + " Message: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Same contract as getList. The stored map is returned directly, or a new unstored empty map
     * when the key is absent.
     */
    public Map getMap(String key) {
        Map map = maps.get(TextUtil.toLower(key));
        return map != null ? map : new HashMap();
    }

    public Material getMaterial(String key) {
        return materials.get(TextUtil.toLower(key));
    }

    public NamespacedKey getNamespacedKey(String key) {
        return namespacedKeys.get(TextUtil.toLower(key));
    }

    /**
     * loadNumber stores the mode under the number's key plus ".nm", so callers pass that suffixed
     * key here. A non-ValueMode value stored under the key fails the cast.
     */
    public ValueMode getNumberMode(String key) {
        return (ValueMode) values.get(TextUtil.toLower(key));
    }

    public Set getSet(String key) {
        Set set = sets.get(TextUtil.toLower(key));
        return set != null ? set : new HashSet();
    }

    public String readString(String key) {
        Object o = values.get(TextUtil.toLower(key));

        try {
            // An absent key returns a readable placeholder text, not null, so callers can't tell a
            // missing option from that text.
            return o != null ? o.toString() : "String " + key + " not found.";
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: String (word) | You need to edit this setting: " + key + " Message: " + e.getMessage());
            return null;
        }
    }

    public List<String> getStringList(String key) {
        List<String> list = lists.get(TextUtil.toLower(key));
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Lookup uses the suffix-free key. "cooldown_time" in the file is read as getTime("cooldown").
     * An unknown key logs and returns 0.
     */
    public long getTime(String key) {
        key = TextUtil.toLower(key);
        if (!times.containsKey(key)) {
            log(Level.WARNING, "Time does not exist: " + key);
            return 0;
        }

        return times.get(TextUtil.toLower(key));
    }

    /**
     * Wraps the raw value for the consumer. Any Throwable thrown while it handles the value is
     * logged as a config mistake instead of propagating.
     */
    public final void useSection(String key, Consumer<ConfigValue> runnable) {
        try {
            runnable.accept(new ConfigValue(key, lookupObject(key)));
        } catch (Throwable e) {
            log(Level.WARNING, "You have a YML format mistake in your config. Issues might occur. THIS IS NOT A PLUGIN ISSUE. Option: " + key);
            e.printStackTrace();
        }
    }

    /**
     * Same error handling as useSection, but the runnable reads values itself. The key is used
     * only in the log message.
     */
    public void runSafely(String key, Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            log(Level.WARNING, "You have a YML format mistake in your config. Issues might occur. THIS IS NOT A PLUGIN ISSUE. Option: " + key);
            e.printStackTrace();
        }
    }

    /**
     * Runs the checker stored by setChecker. Without one, the config always counts as checked.
     */
    public boolean isChecked() {
        if (checker == null) return true;
        return runChecked(checker);
    }

    /**
     * Returns false when the runnable throws anything, after logging it.
     */
    public boolean runChecked(Runnable runnable) {
        try {
            runnable.run();
            return true;
        } catch (Throwable e) {
            log(Level.WARNING, "Failed to check configuration file for mis-configurations.");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * These ValueParser methods delegate to the read methods above, so they share the same
     * defaults and type rules.
     */
    @Override
    public boolean parseBoolean(@NotNull String key) {
        return readBoolean(key);
    }

    @Override
    public double parseDouble(@NotNull String key) {
        return readDouble(key);
    }

    @Override
    public int parseInt(@NotNull String key) {
        return readInt(key);
    }

    @Nullable
    @Override
    public String lookupString(@NotNull String key) {
        return readString(key);
    }

    @NotNull
    @Override
    public Color parseColor(@NotNull String key) {
        return readColor(key);
    }

    @Override
    public long parseLong(@NotNull String key) {
        return readLong(key);
    }

    public FileConfiguration loadConfig() {
        return loadYaml(folder, fileName);
    }

    /**
     * If the file is missing, the bundled resource is copied first. If the file still can't be
     * found, IllegalArgumentException is thrown.
     */
    public FileConfiguration loadYaml(String folder, String fileName) {
        File f = findFile(folder, fileName);

        if (f == null) {
            plugin.saveResource(fileName, false);
            f = findFile(folder, fileName);

            if (f == null) {
                throw new IllegalArgumentException("Could not create file: " + fileName);
            }
        }

        return YamlConfiguration.loadConfiguration(f);
    }

    @Nullable
    public File findFile(String folder, String fileName) {
        File f = new File(folder, fileName);
        if (!f.exists()) return null;
        return f;
    }

    /**
     * Copies the default file only when it is missing. This can still return null if that copy
     * didn't create the file.
     */
    @Nullable
    public File getFile() {
        File file = findFile(folder, fileName);

        if (file == null) {
            saveDefault();
            file = findFile(folder, fileName);
        }

        return file;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    @Nullable
    public SoundEntry getSound(String key) {
        return sounds.get(TextUtil.toLower(key));
    }

    @Nullable
    public List<String> getRawList(String key) {
        return lists.get(TextUtil.toLower(key));
    }

    /**
     * Unlike readString, a missing key logs and returns null instead of placeholder text.
     */
    @Nullable
    public String getRawString(String key) {
        try {
            return values.get(TextUtil.toLower(key)).toString();
        } catch (NullPointerException ex) {
            log(Level.WARNING, "Option missing: " + key);
            return null;
        } catch (ClassCastException e) {
            log(Level.WARNING, "You have a YML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: String (word) | You need to edit this setting: " + key + " Message: " + e.getMessage());
            return null;
        }
    }

    /**
     * Checks only the scalar map. Keys loaded as lists, sets, sounds or times are absent from it,
     * so they report false here.
     */
    @Override
    public boolean isFlagSet(@NotNull String key) {
        return values.containsKey(TextUtil.toLower(key));
    }

    public void setTime(String key, long value) {
        times.put(TextUtil.toLower(key), value);
    }

    /**
     * Reads entries of the form "<playtime>:<offline>", each parsed by parseTime. For example,
     * "10h:7d" gives playtime 36000 and offline 604800. Parts after the second colon are ignored.
     */
    @NotNull
    public PlaytimeTable parseExpirations(String path) {
        List<String> list = getStringList(path);
        List<PlaytimeEntry> entries = new ArrayList<>();

        for (String entry : list) {
            String[] d = entry.split(":");
            // An entry needs at least one colon. Anything shorter is logged and skipped.
            if (d.length < 2) {
                log(Level.WARNING, "Invalid expiration entry: " + entry);
                continue;
            }

            long playtime;
            try {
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

            // An entry whose offline time is zero or less is dropped. Playtime is raised to at
            // least 1 second.
            if (offline > 0) {
                entries.add(new PlaytimeEntry(Math.max(1, playtime), offline));
            }
        }

        // Sorted by playtime, largest first, so the table lists the highest thresholds first.
        entries.sort((e1, e2) -> Long.compare(e2.playtime, e1.playtime));
        return new PlaytimeTable(entries);
    }

    /**
     * Every message carries this instance's prefix, so logs show which config they came from.
     */
    public void log(Level level, String message) {
        plugin.getLogger().log(level, prefix + " " + message);
    }

    /**
     * An unknown sound key plays nothing. The volume and pitch come from the parsed SoundEntry.
     */
    public void playSound(Player player, Location location, String key) {
        SoundEntry sound = getSound(key);
        if (sound == null) return;

        player.playSound(location, sound.sound, sound.volume, sound.pitch);
    }

    public void playSoundToAll(Collection<Player> players, Location location, String key) {
        SoundEntry sound = getSound(key);
        if (sound == null) return;

        players.forEach(p -> p.playSound(location, sound.sound, sound.volume, sound.pitch));
    }

    /**
     * Copies a missing default file and then rebuilds the value maps. The checker's result is
     * discarded, but its failures are logged.
     */
    public void reload() {
        saveDefault();
        loadValues();//reload config values
        isChecked();
    }

    /**
     * getFile may create the file from defaults first. Only when the file still can't be found is
     * FileNotFoundException thrown.
     */
    public void save(FileConfiguration fc) throws IOException {
        File file = getFile();
        if (file == null) throw new FileNotFoundException("Can't save file that does not exist.");
        fc.save(file);
    }

    /**
     * Never overwrites an existing file. The resource is copied only when nothing exists at the
     * path.
     */
    public void saveDefault() {
        File file = new File(folder, fileName);
        if (!file.exists()) plugin.saveResource(fileName, false);
    }

    public Collection<String> toKeys(Collection<String> in) {
        Collection<String> out = new ArrayList<>();
        for (String s : in) out.add(TextUtil.toLower(s));
        return out;
    }

    public void setList(String key, List list) {
        lists.put(TextUtil.toLower(key), list);
    }

    /**
     * Null elements are skipped. The rest are added to the caller's set lower-cased, so they match
     * keys as they are stored.
     */
    public void addKeys(Iterable<?> source, HashSet<String> list) {
        for (Object obj : source) {
            if (obj == null) continue;
            list.add(TextUtil.toLower(obj.toString()));
        }
    }

    public void setMap(String key, Map map) {
        maps.put(TextUtil.toLower(key), map);
    }

    public void setMaterial(String key, Material material) {
        materials.put(TextUtil.toLower(key), material);
    }

    /**
     * The lower-cased key is used both as the map key and as the key of the NamespacedKey, under
     * this plugin's namespace.
     */
    public void registerKeys(String... keys) {
        for (String key : keys) {
            key = TextUtil.toLower(key);
            namespacedKeys.put(key, new NamespacedKey(plugin, key));
        }
    }

    /**
     * Turns a raw value into an int plus a ValueMode. The key is used as given and is not
     * lower-cased, so it must already match the lower-case form stored by loadValues.
     */
    public void loadNumber(String key) {
        //load number system (percentage / total value)
        Object o = values.get(key);
        int i;
        ValueMode numberMode;

        if (o == null) {
            log(Level.WARNING, "The value '" + key + "' is not configured. Expected: Number (time)");
            i = 0;
            numberMode = ValueMode.TOTAL;
        } else if (o instanceof String s) {

            // A trailing "%" selects PERCENTAGE mode, so "5%" stores 5. A non-numeric body such as
            // "x%" falls back to 5.
            if (s.endsWith("%")) {
                try {
                    i = Integer.parseInt(s.substring(0, s.length() - 1));
                } catch (NumberFormatException e) {
                    log(Level.WARNING, "Invalid number format detected. Please edit your config. This is not a plugin issue. Option: " + key);
                    // A value that fails to parse becomes 5, while a missing value becomes 0 in
                    // TOTAL mode.
                    i = 5;
                }
                numberMode = ValueMode.PERCENTAGE;
            } else {
                i = Integer.parseInt(s);
                numberMode = ValueMode.TOTAL;
            }
        } else {
            try {
                i = (Integer) o;
            } catch (ClassCastException e) {
                log(Level.WARNING, "Invalid number format detected. Please edit your config. This is not a plugin issue. Option: " + key + " Message: " + e.getMessage());
                i = 5;
            }
            numberMode = ValueMode.TOTAL;
        }

        //set new backed value
        values.put(key, i);

        //add suffix containing number system
        values.put(key + ".nm", numberMode);
    }

    public void setSet(String key, Set set) {
        sets.put(TextUtil.toLower(key), set);
    }

    /**
     * Moves a duration from the scalar map to the times map. For example, "cooldown_time: 5m"
     * becomes time "cooldown" = 300. Every "_time" in the key is removed, not only the suffix.
     */
    public void convertTime(String key, Object o) {
        key = TextUtil.toLower(key);

        setTime(key.replace("_time", ""), parseTime(key, o));
        values.remove(key);//remove old value
    }

    public void set(String key, Object o) {
        values.put(TextUtil.toLower(key), o);
    }

    /**
     * The checker is run once right away, and again on every reload through isChecked.
     */
    public void setChecker(Runnable runnable) {
        checker = runnable;
        runChecked(runnable);
    }

    /**
     * Sorts by the string form of each element. A failure, such as a list that can't be changed,
     * is logged instead of thrown.
     */
    public void sortList(List list) {
        try {
            list.sort(Comparator.comparing(Object::toString));
        } catch (Exception e) {
            e.printStackTrace();
            log(Level.WARNING, "Failed to sort list.");
        }
    }

    /**
     * Writes one path straight to disk from a freshly loaded YAML. The in-memory maps are not
     * updated until the next reload.
     */
    public void setAndSave(String path, Object o) throws IOException {
        FileConfiguration fc = loadConfig();
        fc.set(path, o);
        save(fc);
    }

    @SuppressWarnings("unchecked")
    private void loadValues() {
        // Only these four maps are cleared. Times, maps, materials and namespaced keys keep
        // entries from earlier loads, which are replaced only when set again.
        values.clear();
        lists.clear();
        sets.clear();
        sounds.clear();

        // getValues(true) yields every nested path, such as "a.b.c", together with its parent
        // sections.
        for (Map.Entry<String, Object> value : loadConfig().getValues(true).entrySet()) {
            Object o = value.getValue();

            //check if it is title
            if (o instanceof MemorySection) continue;
            String key = TextUtil.toLower(value.getKey());
            String[] d = key.split("\\.");

            // Sound values take the form "NAME:volume:pitch". Spaces are removed first, so "click
            // : 0.5" gives volume 0.5, and an empty value is skipped.
            if (key.endsWith("_sound") || key.startsWith("sounds.")) {
                String val = o.toString().replace(" ", "");
                if (val.isEmpty()) continue;
                String[] data = val.split(":");
                Sound sound;
                float volume = 1;
                float pitch = 1;

                try {
                    sound = Sound.valueOf(TextUtil.toUpper(data[0]));
                } catch (IllegalArgumentException e) {
                    log(Level.WARNING, "Invalid sound: " + TextUtil.toUpper(val) + " Option: " + key);
                    continue;
                }

                // A missing volume or pitch keeps its default of 1. An invalid number is logged
                // and also keeps 1.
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

                // Strips an optional "sounds." prefix (7 chars) and an optional "_sound" suffix
                // (6 chars). For "sounds.click" with no suffix this yields "click";
                // for "door_open_sound" it yields "door_open".
                sounds.put(key.substring(key.startsWith("sounds.") ? 7 : 0, key.endsWith("_sound") ? key.length() - 6 : key.length()), new SoundEntry(sound, volume, pitch));
                continue;
            }

            // Keys ending in "_time" go only to the times map and are never stored as scalar
            // values.
            if (key.endsWith("_time")) {
                convertTime(key, o);
                continue;
            } else if (d.length > 1) {
                // For nested keys, a last segment with exactly one underscore loses that suffix.
                // "lands.max_list" becomes "lands.max", but "lands.max_claim_cost" stays
                // unchanged. Top-level keys are never shortened here.
                String last = d[d.length - 1];
                String[] l = last.split("_");
                if (l.length == 2) {
                    key = key.replace("_" + l[1], "");
                }
            }

            if (o instanceof List) {
                // Null elements are removed, and any remaining "_list" is stripped, so top-level
                // "items_list" is stored as "items".
                List<Object> list = (((List<Object>) o)).stream().filter(Objects::nonNull).collect(Collectors.toList());
                key = key.replace("_list", "");
                lists.put(key, list);
            } else if (o instanceof Set) {
                Set<Object> set = (((Set<Object>) o)).stream().filter(Objects::nonNull).collect(Collectors.toSet());
                key = key.replace("_list", "");
                sets.put(key, set);
            } else {
                // Every other leaf is kept as the raw parsed object, to be converted later by the
                // read methods.
                values.put(key, o);
            }
        }
    }
}
