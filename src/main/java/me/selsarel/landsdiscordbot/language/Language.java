/*
 * Loads per-locale chat texts from YAML language files and hands them out to players and other
 * senders. Each instance reads its file in loadFile, which merges the bundled default resource
 * into the player-editable copy and saves the result. It then fills three lowercase-keyed maps:
 * plain strings from the "general" section, message objects built from every registered section,
 * and string lists from "list". Static state maps locale keys to instances and holds the default
 * instance, so initDefault or loadLanguages must run before forSender, forActor or forLocale can
 * return anything but null. Most lookups answer a missing key with a visible not-found text;
 * translateMessage throws, and the find methods return null.
 */
package me.selsarel.landsdiscordbot.language;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.chat.component.MessageComponent;
import me.selsarel.landsdiscordbot.chat.component.TitleMessage;
import me.selsarel.landsdiscordbot.message.display.bossbar.BossBarMessage;
import me.selsarel.landsdiscordbot.actor.Actor;
import me.selsarel.landsdiscordbot.core.message.display.BedrockGui;
import me.selsarel.landsdiscordbot.core.service.value.parser.LocalizedStringTranslator;
import me.selsarel.landsdiscordbot.util.TextUtil;
import me.selsarel.landsdiscordbot.compat.VersionAdapter;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance per loaded locale, serving as a string translator through translate(String). Its
 * three maps are written only by loadFile and addString, so a freshly constructed instance holds
 * no texts until a load runs.
 */
public class Language extends LocaleBase implements LocalizedStringTranslator {
    /**
     * Matches external placeholders: a percent sign, letters, an underscore, then letters, digits,
     * underscores or braces, and a closing percent. "%player_name%" matches, but "%name%" does not
     * because it lacks the underscore. A match only sets the containsPAPI flag on a built message.
     */
    public final static Pattern PLACEHOLDER_PATTERN = Pattern.compile("%[a-zA-Z]+_[a-zA-Z0-9_{}]+%");
    /**
     * Case-insensitive, so "[NEWLINE]" and "[newline]" both work; strings replace it with NEWLINE,
     * and titles split on it.
     */
    public final static String NEWLINE_REGEX = "(?i)\\[newline]";
    public static final String NEWLINE = "\n";
    /**
     * Kept lower-case because loadFile compares it against the lower-cased text, so any casing at
     * the start of a chat message disables the prefix.
     */
    private static final String NO_PREFIX = "[noprefix]";
    /**
     * Lazy match of the first option block, such as "[config]in:10[/config]"; parseOptions ignores
     * the group and cuts the brackets off by length.
     */
    private static final Pattern CONFIG_PATTERN = Pattern.compile("\\[config](.+?)\\[/config]");
    /**
     * Shared by every instance and read only while chat messages are built, so changing it affects
     * messages created by later loads, not those already in messageMap.
     */
    private static boolean prefixEnabled = true;
    /**
     * All three maps use lower-cased keys, and every lookup lower-cases the requested key, so keys
     * are case-insensitive.
     */
    private final HashMap<String, BaseCommand> messageMap = new HashMap<>();
    private final HashMap<String, String> textMap = new HashMap<>();
    private final HashMap<String, List<String>> listMap = new HashMap<>();
    private final Plugin plugin;
    /**
     * Lower-cased key prefixes whose saved values are discarded on the next load so the bundled
     * defaults replace them; reset clears them after one use.
     */
    private final Collection<String> resetPaths = new ArrayList<>();
    /**
     * Configuration paths whose entries become messages, kept in insertion order; a later section
     * overwrites an earlier section's message when both produce the same key.
     */
    private final Collection<String> sectionNames;
    /**
     * Starts as the colored, bracketed plugin name and is replaced by the "prefix.normal" string
     * when the instance's own file loads.
     */
    public String prefix;
    private final String languageFile;
    private String header = "";

    /**
     * Filled by loadLanguages from the loader's result; forLocale looks up lower-cased locale
     * strings such as "de_de" and bare language codes such as "de".
     */
    private static final Map<String, Language> instances = new HashMap<>();
    private static Language defaultInstance;
    public static Locale defaultLocale;
    /**
     * Remembered by loadLanguages so that reloadAll can rebuild every instance with the same
     * sections.
     */
    private static String[] loadSections;

    public static void setPrefixEnabled(boolean enabled) {
        Language.prefixEnabled = enabled;
    }

    public static boolean isPrefixEnabled() {
        return prefixEnabled;
    }

    /**
     * Registers nothing in instances; while that map is empty, forLocale returns this default for
     * any locale.
     */
    public static void initDefault(Plugin plugin) {
        Language.defaultInstance = new Language(plugin, "en-US");
        Language.defaultLocale = Language.defaultInstance.getLocale();
    }

    /**
     * Only players carry a locale. Null, the console, other senders, and players whose platform
     * locale is null all get the default instance.
     */
    public static Language forSender(@Nullable CommandSender player) {
        if (player instanceof Player) {
            Locale l = CorePlugin.getPlatform().getLocale((Player) player);
            if (l == null) {
                return getDefaultInstance();
            } else {
                return forLocale(l);
            }
        }

        return getDefaultInstance();
    }

    public static Collection<Language> getInstances() {
        return Language.instances.values();
    }

    /**
     * Unlike forSender, this passes a non-null actor's locale straight to forLocale, which does
     * its own fallback to the default.
     */
    public static Language forActor(@Nullable Actor player) {
        if (player == null) return getDefaultInstance();
        return forLocale(player.getLocale());
    }

    public Language getDefaultLanguage() {
        return defaultInstance;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    public static Language getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * The language tag in lower case, such as "en-us", so it can be used in namespaced keys.
     */
    public String getTag() {
        // "en-US" gives "en-us". toLanguageTag uses hyphens, unlike the underscore form of
        // locale.toString that forLocale looks up.
        return TextUtil.toLower(locale.toLanguageTag());
    }

    /**
     * Gets the instance by locale.
     *
     * @param locale The locale.
     * @return The instance.
     */
    public static Language forLocale(@NotNull Locale locale) {
        // The lookup tries the full tag first, such as "de_de" (keys are stored lower-cased), then
        // the bare language "de", then falls back to the default instance, which may be null
        // before initDefault or loadLanguages has run.
        Language m = instances.get(TextUtil.toLower(locale.toString()));

        if (m == null) {
            m = instances.get(locale.getLanguage());
        }

        return m == null ? getDefaultInstance() : m;
    }

    /**
     * Clears all instances of messages.
     */
    public static void clearInstances() {
        Language.instances.clear();
    }

    /**
     * Drops all existing instances first. loadLocales then builds one Language per language name
     * through the given factory, and its default becomes the static default. Until the final puts,
     * the map is empty and lookups fall back to the default.
     */
    public static void loadLanguages(Plugin plugin, String defLang, String[] messageSections) {
        clearInstances();
        loadSections = messageSections;

        LocaleLoadResult response = loadLocales(LocaleType.CHAT, plugin, Language.getLanguageFolder(plugin), defLang, messageSections, name -> new Language(plugin, name));
        // The cast relies on the factory above, which creates only Language objects.
        defaultInstance = (Language) response.defaultLocale;
        defaultLocale = defaultInstance.getLocale();

        response.localeBases.forEach((key, value) -> instances.put(key, (Language) value));
    }

    public static String getTypeName() {
        return "Language";
    }

    public String translateMessage(String key) {
        return translateMessage(key, null, null);
    }

    /**
     * Null placeholder and value arrays are passed on to formatMessage unchanged.
     */
    public String translateMessage(String key, String[] p, String[] v) {
        return translateMessage(key, p, v, true);
    }

    /**
     * Throws NullPointerException naming the key when no message exists. With prefix false, a
     * result that begins with this instance's current prefix has it cut off; text without that
     * prefix is returned as is.
     */
    public String translateMessage(String key, String[] p, String[] v, boolean prefix) {
        String s = Objects.requireNonNull(getMessage(key), "message not found: " + key).formatMessage(p, v);
        if (!prefix && s.startsWith(this.prefix)) s = s.substring(this.prefix.length());

        return s;
    }

    /**
     * Sets up names and the three default sections but reads no file. The file name is the tag
     * plus ".yml", so "de-DE" gives "de-DE.yml"; a plugin named "MyBot" registers "mybot.command",
     * "mybot.message" and "help".
     */
    public Language(Plugin plugin, String language) {
        super(LocaleBase.forTag(language));
        this.plugin = plugin;
        this.languageFile = language + ".yml";
        this.prefix = ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + plugin.getName() + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY;
        this.sectionNames = new ArrayList<>();

        String name = TextUtil.toLower(plugin.getName());
        addSections(name + ".command");
        addSections(name + ".message");
        addSections("help");

        // This header is written at the top of the YAML file each time saveFile stores it.
        setHeader("Here you can edit all chat messages.\n" +
                "\n" +
                "If you encounter any issues or have questions:\n" +
                "Discord: https://discord.example/invite\n" +
                "\n" +
                "Wiki: https://wiki.example/messages");
    }

    /**
     * Sends the plain notice to each sender of a group, without the red color that the
     * single-sender overload adds.
     */
    private static void sendNotFound(Collection<? extends CommandSender> players, String key) {
        players.forEach(player -> player.sendMessage("Message not found: " + key));
    }

    public static void sendNotFound(CommandSender sender, String key) {
        sender.sendMessage(ChatColor.RED + "Message not found: " + key);
    }

    public static boolean isFormatting(net.md_5.bungee.api.ChatColor chatColor) {
        return chatColor == net.md_5.bungee.api.ChatColor.MAGIC || chatColor == net.md_5.bungee.api.ChatColor.BOLD || chatColor == net.md_5.bungee.api.ChatColor.STRIKETHROUGH || chatColor == net.md_5.bungee.api.ChatColor.UNDERLINE || chatColor == net.md_5.bungee.api.ChatColor.ITALIC;
    }

    /**
     * Finds the color in effect at the end of the text. The loop keeps the last legacy color code
     * following an '&', ignores formatting codes, and stops at the first unknown code once a color
     * has been found. A hex match can then replace that result only if it ends after the last
     * legacy code.
     */
    public static net.md_5.bungee.api.ChatColor getLastColor(@NotNull String input) {
        input = TextUtil.translateColors(input);

        net.md_5.bungee.api.ChatColor result = null;

        int end_char = 0;
        int length = input.length();
        for (int index = 0; index <= length - 1; index++) {
            if (input.charAt(index) == '&') {
                if (index < length - 1) {
                    char c = input.charAt(index + 1);

                    net.md_5.bungee.api.ChatColor color = net.md_5.bungee.api.ChatColor.getByChar(c);
                    if (color != null) {
                        if (!isFormatting(color)) {
                            result = color;
                            end_char = index + 1;
                        } else if (color.equals(net.md_5.bungee.api.ChatColor.RESET)) {
                            break;
                        }
                    } else {
                        if (result != null) {
                            break;
                        }
                    }
                }
            }
        }

        String lastColor = null;

        // A hex match ending at or before end_char came before the last legacy code and is
        // skipped; among the rest, the final match wins.
        Matcher match = VersionAdapter.hexColorPattern.matcher(input);
        while (match.find()) {
            int end = match.end();
            if (end <= end_char) continue;

            lastColor = input.substring(match.start(), end);
        }

        if (lastColor != null) {
            result = net.md_5.bungee.api.ChatColor.of(lastColor);
        }

        return result;
    }

    /**
     * Registers further message sections to read on the next load; a null array is ignored.
     */
    public void addSections(@Nullable String... sections) {
        if (sections != null) {
            for (String section : sections) {
                if (sectionNames.contains(section)) {
                    return;
                }

                sectionNames.add(section);
            }
        }
    }

    /**
     * Stores the paths lower-cased and reloads immediately, so this load drops saved values under
     * them and writes the bundled defaults back. reset clears the list afterwards, so each call
     * resets only once.
     */
    public void addResetPaths(String... paths) {
        for (String path : paths) {
            this.resetPaths.add(TextUtil.toLower(path));
        }

        reset();
    }

    /**
     * Fixed labels: index 0 gives "player", and any other index gives "name".
     */
    public String getArgName(int index) {
        if (index == 0) return "player";
        return "name";
    }

    /**
     * Never returns null. An unknown key yields a new two-line list naming the key, where findList
     * returns null instead. For a found key, the stored list itself is returned, so a caller's
     * changes to it show up in later calls.
     */
    public List<String> getList(String key) {
        List<String> l = listMap.get(TextUtil.toLower(key));
        if (l == null) {
            l = new ArrayList<>();
            l.add("List not found.");
            l.add("Key: " + key);
        }

        return l;
    }

    @Nullable
    public List<String> findList(String key) {
        return this.listMap.get(TextUtil.toLower(key));
    }

    @Nullable
    public BaseCommand getMessage(String key) {
        return this.messageMap.get(TextUtil.toLower(key));
    }

    public Collection<String> getSectionNames() {
        return sectionNames;
    }

    public String getLanguageFile() {
        return languageFile;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    @NotNull
    public String translate(@NotNull String key) {
        // A missing key produces a red "String not found" text instead of the null that findString
        // returns.
        String s = this.textMap.get(TextUtil.toLower(key));
        if (s == null) {
            return ChatColor.RED + "String not found: " + key;
        }

        return s;
    }

    @Nullable
    public String findString(String key) {
        return this.textMap.get(TextUtil.toLower(key));
    }

    public void reset() {
        // Reloads this instance's own file with the bundled "Language/en-US.yml" as defaults and
        // saving enabled. It then loads swear words through TextUtil from this instance, and last
        // drops the reset paths this load has just applied.
        loadFile(Language.getTypeName(), this.languageFile, "en-US.yml", true);
        TextUtil.loadSwearWords(this);
        this.resetPaths.clear();
    }

    @NotNull
    public String translate(@Nullable Player player, @NotNull String key) {
        String s = this.textMap.get(TextUtil.toLower(key));
        if (s == null) {
            return ChatColor.RED + "String not found: " + key;
        }

        // With a player, the stored text goes through the core plugin's placeholder parser;
        // without one, it is returned as stored.
        return player == null ? s : CorePlugin.getInstance().getPlaceholderParser().resolve(player, s);
    }

    public static void reloadAll() {
        // Reads the language name from "general.language" in the core configuration and reuses the
        // sections saved by the last loadLanguages; before any such call, loadSections is null.
        loadLanguages(CorePlugin.getInstance().getPlugin(), CorePlugin.getInstance().getConfiguration().getString("general.language"), loadSections);
    }

    public Object send(Player player, String key) {
        // With four arguments and String[] types, this call resolves to the CommandSender
        // overload, not the timed Player one, so the message goes through runConsole.
        return send(player, key, (String[]) null, null);
    }

    @Deprecated
    public Object send(Player player, String key, String placeholder, String input) {
        // The wrapped arrays again select the four-argument CommandSender overload.
        return send(player, key, new String[]{placeholder}, new String[]{input});
    }

    /**
     * Returns null after telling the player the key is missing. Otherwise it returns what
     * runPlayerPaged gives for the in, stay and out values.
     */
    public Object send(Player player, String key, @Nullable String[] placeholders, @Nullable String[] input, int in, int stay, int out) {
        BaseCommand message = getMessage(key);
        if (message == null) {
            sendNotFound(player, key);
            return null;
        }

        return message.runPlayerPaged(player, placeholders, input, in, stay, out);
    }

    public Object send(CommandSender sender, String key) {
        return send(sender, key, (String[]) null, null);
    }

    @Deprecated
    public Object send(CommandSender sender, String key, String placeholder, String input) {
        return send(sender, key, new String[]{placeholder}, new String[]{input});
    }

    /**
     * A missing key produces a red notice to the sender and a null result; a found message goes
     * through runConsole for any sender type.
     */
    public Object send(CommandSender sender, String key, @Nullable String[] placeholders, @Nullable String[] input) {
        BaseCommand message = getMessage(key);
        if (message == null) {
            sendNotFound(sender, key);
            return null;
        }

        return message.runConsole(sender, placeholders, input);
    }

    @Deprecated
    public Object send(CachedPlayer player, String key) {
        return send(player, key, (String[]) null, null);
    }

    @Deprecated
    public Object send(CachedPlayer player, String key, String p, String v) {
        return send(player, key, new String[]{p}, new String[]{v});
    }

    @Deprecated
    public Object send(CachedPlayer player, String key, @Nullable String[] p, @Nullable String[] v) {
        // Delegates entirely to the cached player's own translate and does not read this
        // instance's maps.
        return player.translate(key, p, v);
    }

    public void sendPrefixed(CommandSender sender, String message) {
        // GRAY is appended after the prefix, so the text starts gray even if a configured prefix
        // ends in another color.
        sender.sendMessage(prefix + ChatColor.GRAY + message);
    }

    /**
     * Players get a title with 20, 40 and 20 ticks of fade-in, stay and fade-out. Other senders
     * get title and subtitle joined by one space in chat.
     */
    public void sendTitle(CommandSender sender, String title, String subtitle) {
        if (sender instanceof Player) {
            ((Player) sender).sendTitle(title, subtitle, 20, 40, 20);
        } else sender.sendMessage(title + " " + subtitle);
    }

    @Deprecated
    public void sendList(Player player, String key, String[] placeholders, String[] input) {
        // StringUtils.replaceEach swaps each placeholder for the value at the same index. A
        // missing list gets one red notice that includes the prefix.
        List<String> l = listMap.get(TextUtil.toLower(key));
        if (l == null) {
            player.sendMessage(ChatColor.RED + prefix + "List not found: " + key);
            return;
        }

        l.forEach(line -> player.sendMessage(StringUtils.replaceEach(line, placeholders, input)));
    }

    @Deprecated
    public void sendList(Player player, String key, String[] placeholders, String[] input, String list, List<String> listValue) {
        // Works like the plain variant, but the first line containing the lower-cased list marker
        // is replaced by all lines of listValue. Example: lines "Members:", "%list%", "End" with
        // list "%LIST%" and values "a", "b" are sent as "Members:", "a", "b", "End".
        List<String> l = listMap.get(TextUtil.toLower(key));
        if (l == null) {
            player.sendMessage(ChatColor.RED + prefix + "List not found: " + key);
            return;
        }

        list = TextUtil.toLower(list);

        List<String> send;
        if (placeholders != null) {
            send = new ArrayList<>();

            for (String line : l) {
                send.add(StringUtils.replaceEach(line, placeholders, input));
            }
        } else send = new ArrayList<>(l);

        // Only the first matching line is replaced; the break leaves the loop before the indices
        // shifted by addAll are visited.
        for (int i = 0; i < send.size(); i++) {
            String line = send.get(i);
            if (!line.contains(list)) continue;

            send.remove(i);
            send.addAll(i, listValue);
            break;
        }

        send.forEach(player::sendMessage);
    }

    @Deprecated
    public void sendList(Collection<Player> players, String key, String[] placeholders, String[] input) {
        // Lines are formatted once and sent to every player; an unknown key sends each player the
        // plain not-found line instead.
        List<String> send = listMap.get(TextUtil.toLower(key));
        List<String> finish = new ArrayList<>();

        if (send != null) {
            for (String line : send) {
                finish.add(StringUtils.replaceEach(line, placeholders, input));
            }
        } else {
            finish.add("List not found: " + key);
        }

        players.forEach(player -> finish.forEach(player::sendMessage));
    }

    @Deprecated
    public void sendList(Collection<Player> players, String key, String placeholder, String input) {
        sendList(players, key, new String[]{placeholder}, new String[]{input});
    }

    public Object send(Collection<? extends CommandSender> players, String key, @Nullable String[] placeholders, @Nullable String[] input) {
        // Group form of send: one not-found line per sender when the key is missing, otherwise the
        // message's runSenders result.
        BaseCommand message = getMessage(key);
        if (message == null) {
            sendNotFound(players, key);
            return null;
        }

        return message.runSenders(players, placeholders, input);
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void addString(String key, String value) {
        // Adds or overwrites one lower-cased string key; a later load overwrites it again if the
        // "general" section has the same key.
        textMap.put(TextUtil.toLower(key), value);
    }

    public enum MessageType {
        CHAT, TITLE, ACTIONBAR, BOSSBAR
    }

    @NotNull
    private File getChatFile(String fileName) {
        // Names the player-editable file "<lower-cased plugin name>-chat-<fileName>" in the
        // language folder, such as "mybot-chat-de-DE.yml".
        return new File(getLanguageFolder(plugin), TextUtil.toLower(plugin.getName()) + "-chat-" + fileName);
    }

    public static boolean isForceDefault(String language) {
        // True only for names containing "en-US" when "general.force-default" is enabled in the
        // core configuration; loadFile then deletes the saved file so the bundled defaults are
        // written fresh.
        return language.contains("en-US") && CorePlugin.getInstance().getConfiguration().parseBoolean("general.force-default");
    }

    @SuppressWarnings("unchecked")
    private void loadFile(String folder, String fileName, String defaultName, boolean save) {
        // Without a bundled default of that name, nothing is loaded at all, not even the saved
        // file.
        InputStream inputStream = this.plugin.getResource(folder + "/" + defaultName);
        if (inputStream == null) {
            return;
        }

        String path = this.plugin.getDataFolder().getAbsolutePath() + File.separator + folder;
        if (save) {
            new File(path).mkdirs();
        }

        // Prefers the "-chat-" file in the language folder and falls back to the plain name inside
        // the data folder's subfolder.
        File file = getChatFile(fileName);
        if (!file.exists()) {
            file = new File(path, fileName);
        }

        boolean existed = file.exists();
        if (existed) {
            // After a successful delete, existed becomes false, so the file counts as new and no
            // changelog is written for it.
            if (isForceDefault(languageFile)) {
                existed = !file.delete();
            }

            // An old top-level layout is rewritten on disk here, before the file is read again
            // below.
            migrate(YamlConfiguration.loadConfiguration(file), file);
        }

        // Loads the default values from the jar file.
        HashMap<String, Object> defaults;

        try {
            // getValues(true) flattens the tree into dotted keys and also lists each section key,
            // so both "general" and "general.prefix.normal" appear.
            defaults = (HashMap<String, Object>) YamlConfiguration.loadConfiguration(new InputStreamReader(inputStream, StandardCharsets.UTF_8)).getValues(true);
        } catch (NullPointerException ex) {
            String msg = "Failed to load default language file. Please make sure restart your server.";
            log(Level.WARNING, "Failed to load default language file. Please make sure restart your server.");

            try {
                CorePlugin.getInstance(); // throws if the core plugin isn't available

                // log the warning again later
                CorePlugin.getScheduler().runTaskAsyncDelayed(() -> {
                    log(Level.WARNING, msg);
                }, 1, TimeUnit.SECONDS);
            } catch (Throwable ignored) {
            }

            defaults = new HashMap<>();
        }

        // Loads all chat options from config.
        FileConfiguration fc;
        boolean error;

        // Check if file exists and is readable
        if (file.exists()) {
            fc = YamlConfiguration.loadConfiguration(file);

            // A file that parses to no top-level values is treated as a YAML syntax error. The
            // warning is logged eight times, the bundled file is read instead, and error keeps it
            // from being saved over the player's file.
            if (fc.getValues(false).isEmpty()) {
                // this most likely happens when the language file has mistakes in yml format
                for (int i = 0; i < 8; i++) {
                    log(Level.WARNING, "You have some YML format mistakes in your messages language file (" + file.getName() + "). Your language file can't load. THIS IS NOT A PLUGIN ISSUE! Please paste your file here and see which mistakes you did: https://yaml-online-parser.appspot.com/");
                }

                error = true;
                fc = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(this.plugin.getResource(folder + "/" + defaultName), "resource is null: " + defaultName), StandardCharsets.UTF_8));
            } else error = false;
        } else {
            error = false;
            fc = YamlConfiguration.loadConfiguration(new InputStreamReader(
                    Objects.requireNonNull(this.plugin.getResource(folder + "/" + defaultName), "file not found"), StandardCharsets.UTF_8));
        }

        // Removing a reset key only from this map, not from fc, makes the defaults loop below
        // overwrite it in fc with the bundled value.
        HashMap<String, Object> currentValues = (HashMap<String, Object>) fc.getValues(true);

        if (!resetPaths.isEmpty()) {
            // Iterates over a copy because entries are removed during the loop. Matching is a
            // case-insensitive prefix test, so "General.Prefix.Normal" is reset by the path
            // "general.prefix".
            for (String curr : new ArrayList<>(currentValues.keySet())) {
                for (String reset : resetPaths) {
                    if (TextUtil.toLower(curr).startsWith(reset)) {
                        currentValues.remove(curr);
                    }
                }
            }
        }

        // Set values that are not existing in the config.
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            // Missing keys, including reset keys removed above, take the bundled value.
            if (!currentValues.containsKey(entry.getKey())) {
                fc.set(entry.getKey(), entry.getValue());
            }
        }

        // Remove values that are not existing in the default file.
        for (String key : currentValues.keySet()) {
            // Setting null removes the path from fc, so keys no longer in the bundled file
            // disappear from the saved one.
            if (!defaults.containsKey(key)) {
                fc.set(key, null);
            }
        }

        // Save values to config file.
        if (save && !error) {
            // Saved only with save on and no syntax error, then re-read from disk so the following
            // steps see exactly what was written.
            saveFile(fc, file);

            if (existed) {
                // Output new values changelog
                Collection<String> additions = defaults.keySet().stream().filter(s -> !currentValues.containsKey(s)).collect(Collectors.toList());

                if (!additions.isEmpty()) {
                    log(Level.INFO, "Added " + additions.size() + " new value(s) to the language file. More info -> /plugins/" + plugin.getName() + "/changelog.txt");
                    CorePlugin.appendChangelog(plugin, "", "--> Language file (" + fileName + "): ");

                    for (String line : additions) {
                        CorePlugin.appendChangelog(plugin, "+ " + (line.startsWith("general.") ? "String" : "Message") + ": " + line);
                    }
                }

                Collection<String> removed = new ArrayList<>();

                for (String s : currentValues.keySet()) {
                    if (!defaults.containsKey(s)) {
                        removed.add(s);
                    }
                }

                if (removed.size() != 0) {
                    log(Level.INFO, "Removed " + removed.size() + " no longer used values from language file: " + removed);
                }
            }

            fc = YamlConfiguration.loadConfiguration(file);
        }

        // Strings come only from the "general" section, and keys are relative to it, so
        // "general.prefix.normal" is stored as "prefix.normal".
        for (String type : new String[]{"general"}) {
            ConfigurationSection strings = fc.getConfigurationSection(type);
            if (strings != null) {
                for (Map.Entry<String, Object> entry : strings.getValues(true).entrySet()) {
                    String content = entry.getValue().toString();
                    // [newline] markers in any casing become line breaks before color translation.
                    this.textMap.put(TextUtil.toLower(entry.getKey()), TextUtil.translate(content.replaceAll(Language.NEWLINE_REGEX, NEWLINE)));
                }
            }
        }

        // The prefix is taken from the freshly loaded strings only when the loaded file is this
        // instance's own.
        if (fileName.equals(this.languageFile)) {
            setPrefix(translate("prefix.normal"));
        }

        String name = this.plugin.getName();

        // Loads all messages.
        for (String type : getSectionNames()) {
            // Sections of this plugin and one-part sections such as "help" add no key prefix,
            // while a section like "other.message" stores keys as "other.<key>". Example: with
            // plugin "MyBot", the entry "Claim.Done" in "mybot.command" becomes "claim.done".
            String[] d = type.split("\\.");
            String p;

            if (d.length >= 2 && !d[0].equalsIgnoreCase(name)) {
                p = d[0] + ".";
            } else {
                p = "";
            }

            ConfigurationSection messages = fc.getConfigurationSection(type);
            if (messages != null) {
                for (Map.Entry<String, Object> entry : messages.getValues(true).entrySet()) {
                    // Nested section objects and values such as numbers or lists are skipped; only
                    // String leaves become messages.
                    if (!(entry.getValue() instanceof String)) {
                        continue;
                    }

                    String text = entry.getValue().toString();

                    boolean containsPAPI = Language.PLACEHOLDER_PATTERN.matcher(text).find();

                    BaseCommand message;
                    String key = p + TextUtil.toLower(entry.getKey());

                    // A leading "#t#" marks a title message; "#a#" and everything else are checked
                    // below.
                    if (text.startsWith("#t#")) {
                        // Title message
                        text = text.substring(3);
                        Map<String, ConfigValue> options = parseOptions(text);

                        // These timings apply unless the option block overrides them.
                        int in = 5;
                        int stay = 40;
                        int out = 2;

                        if (!options.isEmpty()) {
                            // With options present, the text is what remains after the [config]
                            // block is removed.
                            text = options.get("message").getText();

                            if (options.containsKey("in")) {
                                in = options.get("in").getInt(in);
                            }

                            if (options.containsKey("stay")) {
                                stay = options.get("stay").getInt(stay);
                            }

                            if (options.containsKey("out")) {
                                out = options.get("out").getInt(out);
                            }
                        }

                        // To support all colors.
                        text = TextUtil.translate(text);

                        // Title, subtitle and actionbar can be defined in the same message.
                        String[] lines = text.split(Language.NEWLINE_REGEX);

                        // Falls back to "{newline}" only when the case-insensitive [newline] split
                        // gave a single line. Example: "Hi[newline]There[newline]Go" gives title
                        // "Hi", subtitle "There" and action bar "Go"; "Hi" alone gives an empty
                        // subtitle and no action bar.
                        if (lines.length == 1) {
                            lines = text.split("\\{newline}");
                        }

                        String subtitle;
                        String actionbar;

                        if (lines.length > 1) {
                            subtitle = TextUtil.translate(lines[1]);
                            // Any lines past the third are ignored.
                            actionbar = lines.length > 2 ? TextUtil.translate(lines[2]) : null;
                        } else {
                            subtitle = "";
                            actionbar = null;
                        }

                        message = new TitleMessage(
                                containsPAPI,
                                TextUtil.translate(lines[0]),
                                subtitle,
                                actionbar,
                                in, stay, out);
                    } else if (text.startsWith("#a#")) {
                        // Actionbar message
                        message = new BedrockGui(
                                containsPAPI,
                                TextUtil.translate(text.substring(3)));
                    } else {
                        // The prefix choice is made before the boss bar check but is used only for
                        // chat messages; [noprefix] in any casing is removed from the text either
                        // way.
                        boolean prefix;

                        if (TextUtil.toLower(text).startsWith(NO_PREFIX)) {
                            text = text.substring(NO_PREFIX.length());
                            prefix = false;
                        } else if (type.equalsIgnoreCase("help") && entry.getKey().startsWith("command")) {
                            prefix = false;
                        } else {
                            int lastIndex = entry.getKey().lastIndexOf(".");
                            String last = lastIndex != -1 ? entry.getKey().substring(lastIndex + 1) : entry.getKey();

                            prefix = !last.equals("header") && !last.equals("entry") && !last.equals("footer");
                        }

                        if (text.startsWith("#b#")) {
                            // Bossbar message
                            String msg = text.substring(3);
                            Map<String, ConfigValue> options = parseOptions(msg);

                            // Without options, the bar is PURPLE and SOLID with time 6. Color and
                            // style names are upper-cased, so "red" selects RED, and an unknown
                            // name logs a warning and keeps the default.
                            BarColor barColor = BarColor.PURPLE;
                            BarStyle barStyle = BarStyle.SOLID;
                            int stay = 6;

                            if (!options.isEmpty()) {
                                msg = options.get("message").getText();

                                if (options.containsKey("color")) {
                                    try {
                                        barColor = BarColor.valueOf(TextUtil.toUpper(options.get("color").getText()));
                                    } catch (IllegalArgumentException ex) {
                                        log(Level.WARNING, "Invalid color: " + options.get("color") + " Message: " + key);
                                    }
                                }

                                if (options.containsKey("style")) {
                                    try {
                                        barStyle = BarStyle.valueOf(TextUtil.toUpper(options.get("style").getText()));
                                    } catch (IllegalArgumentException ex) {
                                        log(Level.WARNING, "Invalid style: " + options.get("style") + " Message: " + key);
                                    }
                                }

                                if (options.containsKey("time")) {
                                    stay = options.get("time").getInt(stay);
                                }
                            }

                            msg = TextUtil.translate(msg);

                            message = new BossBarMessage(
                                    key,
                                    containsPAPI,
                                    msg,
                                    barColor,
                                    barStyle,
                                    stay);
                        } else {
                            // Chat message
                            String msg = TextUtil.translate(text.trim());
                            // The prefix flag also requires the static switch to be on at load
                            // time.
                            message = new MessageComponent(
                                    this,
                                    containsPAPI,
                                    msg,
                                    prefix && Language.prefixEnabled);
                        }
                    }

                    // A later section or entry with the same full key replaces the earlier
                    // message.
                    this.messageMap.put(key, message);
                }
            }
        }

        // Loads all lists.
        ConfigurationSection lists = fc.getConfigurationSection("list");
        // Lists come from "list" with keys relative to it. getKeys(true) also yields section
        // names, which getStringList turns into empty lists.
        if (lists != null) {
            for (String l : lists.getKeys(true)) {
                List<String> ll = lists.getStringList(l);
                // Color translation is applied to each line once, at load time.
                ll.replaceAll(TextUtil::translate);

                this.listMap.put(TextUtil.toLower(l), ll);
            }
        }
    }

    /**
     * Every line is logged through the plugin's logger with a "[Language]" tag.
     */
    private void log(Level level, String message) {
        plugin.getLogger().log(level, "[Language] " + message);
    }

    /**
     * Splits "[config]in:10,stay:60[/config]Hello" into in "10", stay "60" and message "Hello";
     * the 8 and 9 characters cut are the lengths of "[config]" and "[/config]". Nothing is
     * trimmed, so spaces around commas or colons stay in keys and values, and any text after a
     * second colon in one option is dropped. Without a block, an empty map is returned and callers
     * keep their text.
     */
    private Map<String, ConfigValue> parseOptions(String input) {
        Matcher matcher = CONFIG_PATTERN.matcher(input);

        if (matcher.find()) {
            // has config options
            Map<String, ConfigValue> map = new HashMap<>();

            int start = matcher.start();
            int end = matcher.end();

            String config = input.substring(start, end);
            // replace removes every identical copy of the block, not only the first.
            input = input.replace(config, "");

            // remove brackets
            config = config.substring(8, config.length() - 9);

            for (String option : config.split(",")) {
                String[] d = option.split(":");
                // An option without a colon is logged and skipped; the warning shows the input
                // with the block already removed.
                if (d.length < 2) {
                    log(Level.WARNING, "Invalid config options detected: \"" + option + "\" in \"" + input + "\".");
                } else {
                    map.put(d[0], new ConfigValue(d[1]));
                }
            }

            map.put("message", new ConfigValue(input));
            return map;
        }

        return Collections.emptyMap();
    }

    /**
     * Moves top-level "command" and "message" sections under "<core plugin name
     * lower-cased>.command" and ".message", then saves the file in place. This runs only when one
     * of the old sections exists.
     */
    private void migrate(FileConfiguration fc, File file) {
        if (fc.contains("command") || fc.contains("message")) {
            log(Level.INFO, "Old file format detected. Migrating...");

            Plugin plugin = CorePlugin.getInstance().getPlugin();
            String name = TextUtil.toLower(plugin.getName());

            ConfigurationSection commandSec = fc.getConfigurationSection("command");

            if (commandSec != null) {
                fc.createSection(name + ".command", commandSec.getValues(true));
                fc.set("command", null);
            }

            ConfigurationSection messageSec = fc.getConfigurationSection("message");

            if (messageSec != null) {
                fc.createSection(name + ".message", messageSec.getValues(true));
                fc.set("message", null);
            }

            saveFile(fc, file);
            log(Level.INFO, "Migration complete.");
        }
    }

    /**
     * Writes the header first. An IOException is printed and logged but not rethrown, so loading
     * continues.
     */
    private void saveFile(FileConfiguration fc, File file) {
        fc.options().header(this.header);

        try {
            fc.save(file);
        } catch (IOException ex) {
            ex.printStackTrace();
            log(Level.WARNING, "Couldn't save language file. Please send the error to plugin support via DISCORD or PRIVATE MESSAGE.");
        }
    }
}
