/*
 * Loads per-locale Discord message files from a folder, one instance per file, and resolves
 * message keys to MessageConfig objects used to answer slash commands and messages. loadLanguages
 * scans the folder, builds an instance for each file whose name contains _discord, and picks a
 * default, writing the bundled file into the folder when none exists. Each constructor registers
 * itself in the static locale map and calls syncLocaleFile. That method merges the bundled en-US
 * file, first topped up from the definitions file, into the user file. It then flattens the result
 * into the messages and strings maps and rewrites the file when keys were added or removed.
 * forUser ignores the user, so replies always use the default instance.
 */
package me.selsarel.core.messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllformedLocaleException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import me.selsarel.core.Bot;
import me.selsarel.core.util.LocalizedMessage;
import me.selsarel.config.adapter.JsonOrMapConfigAdapter;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.requests.restaction.MessageCreateAction;
import net.dv8tion.jda.api.requests.restaction.interactions.ReplyCallbackAction;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class MessageConfiguration {
    private final String fileName;
    private final String folder;
    /**
     * Keyed by the normalized dotted path that flattenKeys builds, the same form getMessage
     * normalizes its argument into.
     */
    private final Map<String, MessageConfig> messages = new HashMap<>();

    public static MessageConfiguration getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Holds the scalar leaves below the top-level strings section, keyed without their "strings."
     * prefix.
     */
    private final Map<String, String> strings = new HashMap<>();
    private final @NotNull Locale locale;
    /**
     * Set only by loadLanguages, so getDefaultInstance and both reply methods need loadLanguages
     * to have run first.
     */
    private static MessageConfiguration defaultInstance;

    private MessageConfiguration(@NotNull Locale locale, String fileName, String folder) {
        this.fileName = fileName;
        this.folder = folder;
        this.locale = locale;
        // A later instance whose locale normalizes to the same key replaces the earlier one in the
        // map.
        instancesByLocale.put(LocalizedMessage.normalize(locale.toString()), this);
        // The constructor does file I/O; failures are only logged inside syncLocaleFile, leaving
        // the instance with whatever messages were filled before the failure.
        syncLocaleFile();
    }

    private static String withDiscordSuffix(String language) {
        return language + "_discord";
    }

    public static void loadLanguages(String folderPath, String defLang) {
        final String defLangType = withDiscordSuffix(defLang);
        File folder = new File(folderPath);
        // Creating the folder first lets the listing and the fallback copy below work on a fresh
        // install.
        folder.mkdirs();
        File file = new File(folderPath);
        if (file.exists() && file.isDirectory()) {
            String[] names = file.list();
            if (names != null) {
                final String pref = LocalizedMessage.normalize(Bot.getInstance().getApplicationName()) +"-";
                // replaceEach removes every occurrence of each entry, so "de_discord.yml" becomes
                // "de". At equal positions the earlier entry wins, which is why "_gui-bedrock"
                // precedes "_gui".
                String[] prefixes = new String[]{pref + "chat-",pref + "gui-", "_gui-bedrock", "_gui", ".yml", "_bedrock", "_discord"};
                String[] replacements = new String[]{"","","","","","",""};
                for (String name : names) {
                    // Only files with _discord in the name are loaded; other language files in the
                    // same folder are ignored.
                    if (!name.contains("_discord")) {
                        continue;
                    }
                    // strip known prefixes and suffixes to get the language tag
                    final String lang = StringUtils.replaceEach(name, prefixes, replacements);
                    final MessageConfiguration messageConfiguration = new MessageConfiguration(MessageConfiguration.parseLocale(lang), name, folderPath);
                    // The comparison ignores case, so a file tagged "EN-us" matches defLang
                    // "en-US".
                    if (lang.equalsIgnoreCase(defLang)) {
                        defaultInstance = messageConfiguration;
                    }
                }
            }
        }

        if (defaultInstance == null) {
            if (instancesByLocale.size() > 0) {
                // With no match, the default is whichever instance the HashMap yields first, and
                // that order is not defined.
                defaultInstance = instancesByLocale.values().iterator().next();
            } else {
                // With no files at all, the bundled file is copied into the folder. Copy errors
                // are only logged, and the instance is still created, so a failed copy leaves it
                // with no messages.
                final String fileName = defLangType + ".yml";
                String path = "/Language/" + fileName;
                try (InputStream inputStream = MessageConfiguration.class.getResourceAsStream(path)) {
                    if (inputStream == null) {
                        throw new IllegalStateException("Couldn't find default language file: " + path);
                    }

                    File targetFile = new File(folderPath + File.separator + fileName);
                    try (OutputStream outStream = Files.newOutputStream(targetFile.toPath())) {
                        IOUtils.copy(inputStream, outStream);
                    } catch (IOException ex) {
                        Bot.logError("Failed to save def lang file", ex);
                    }
                } catch (Throwable ex) {
                    Bot.logError("Failed to save def lang file", ex);
                }

                defaultInstance = new MessageConfiguration(parseLocale(defLang), fileName, folderPath);
                Bot.log("No default language loaded.");
            }
        }

        if (instancesByLocale.size() > 0) {
            // Iterating over a copy allows puts into the map inside the loop. Each locale is also
            // registered under its bare language, so de_DE is split into "de" and added when no
            // "de" entry exists.
            for (MessageConfiguration msg : new ArrayList<>(instancesByLocale.values())) {
                final Locale loc = msg.getLocale();
                final String[] s = loc.toString().split("_");
                Locale alt;
                try {
                    alt = Locale.forLanguageTag(s[0]);
                } catch (Throwable ex) {
                    continue;
                }

                final String altS = LocalizedMessage.normalize(alt.toString());
                // Existing entries are never overwritten, so an exact-locale file keeps its key
                // and the first instance iterated claims each bare-language alias.
                if (!instancesByLocale.containsKey(altS)) {
                    instancesByLocale.put(altS, msg);
                }
            }
        }
    }

    public MessageConfig getMessage(@NotNull String key) {
        // Throws NullPointerException naming the key when it is absent.
        return Objects.requireNonNull(messages.get(LocalizedMessage.normalize(key)), "message doesn't exist: " + key);
    }

    private static final Map<String, MessageConfiguration> instancesByLocale = new HashMap<>();

    private static MessageConfiguration forUser(User user) {
        return getDefaultInstance();
    }

    @NotNull
    public static ReplyCallbackAction reply(@NotNull SlashCommandInteraction interaction, @NotNull String key, @Nullable String[] placeholders, @Nullable String[] values) {
        final MessageConfig config = forUser(interaction.getUser()).getMessage(key);
        // Embed messages are answered with the built embeds and all others with
        // placeholder-substituted text; placeholders and values are passed on as given.
        if (config instanceof EmbedMessageConfig) {
            return interaction.replyEmbeds(((EmbedMessageConfig) config).buildEmbeds(placeholders, values));
        } else {
            return interaction.reply(config.replacePlaceholders(placeholders, values));
        }
    }

    @NotNull
    public static MessageCreateAction reply(@NotNull Message message, @NotNull String key, @Nullable String[] placeholders, @Nullable String[] values) {
        final MessageConfig config = forUser(message.getAuthor()).getMessage(key);
        if (config instanceof EmbedMessageConfig) {
            return message.replyEmbeds(((EmbedMessageConfig) config).buildEmbeds(placeholders, values));
        } else {
            return message.reply(config.replacePlaceholders(placeholders, values));
        }
    }


    /**
     * Tries a BCP 47 tag first ("en-US"), then a bare language ("en"), then the JVM default.
     * "en_US" fails both builders, because an underscore is ill-formed in a tag and in a language,
     * so it yields Locale.getDefault().
     */
    protected static Locale parseLocale(String tag) {
        Locale result;

        try {
            try {
                result = new Locale.Builder().setLanguageTag(tag).build();
            } catch (IllformedLocaleException ex) {
                result = new Locale.Builder().setLanguage(tag).build();
            }
        } catch (Throwable ex) {
            result = Locale.getDefault();
        }

        return result;
    }

    public Locale getLocale() {
        return locale;
    }

    @SuppressWarnings("unchecked")
    private static boolean syncKeys(@NotNull Map<String, Object> defaults, @NotNull Map<String, Object> current, boolean add) {
        boolean changed = false;
        if (add) {
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                if (!current.containsKey(entry.getKey())) {
                    current.put(entry.getKey(), entry.getValue());
                    changed = true;
                } else {
                    final Object value = entry.getValue();
                    final Object currentValue = current.get(entry.getKey());

                    if (value instanceof LinkedHashMap && currentValue instanceof LinkedHashMap) {
                        boolean result = syncKeys((Map<String, Object>) value, (Map<String, Object>) currentValue, true);
                        if (result) {
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Iterates a copy because entries are removed from current inside the loop.
            for (Map.Entry<String, Object> entry : new HashMap<>(current).entrySet()) {
                if (!defaults.containsKey(entry.getKey())) {
                    // The test is on the whole current section, so any section containing embeds
                    // keeps all of its extra keys.
                    if (!current.containsKey("embeds")) { // sections with embeds keep their extra keys
                        current.remove(entry.getKey());
                        changed = true;
                    }
                } else {
                    final Object value = defaults.get(entry.getKey());
                    final Object currentValue = entry.getValue();

                    if (value instanceof LinkedHashMap && currentValue instanceof LinkedHashMap) {
                        boolean result = syncKeys((Map<String, Object>) value, (Map<String, Object>) currentValue, false);
                        if (result) {
                            changed = true;
                        }
                    }
                }
            }
        }

        return changed;
    }

    public String getString(String key) {
        // Throws NullPointerException naming the key when no such string was flattened.
        return Objects.requireNonNull(strings.get(LocalizedMessage.normalize(key)), "string not found: " + key);
    }

    @SuppressWarnings("unchecked")
    private void flattenKeys(Map<String, Object> map, String prevKey) {
        // The root call passes an empty prefix, so top-level scalars always become messages and
        // only leaves nested under a path starting with "strings" become strings.
        boolean isString = prevKey.startsWith("strings");
        String pKey = prevKey.isEmpty() ? "" : prevKey + ".";

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            final String key = LocalizedMessage.normalize(pKey + entry.getKey());

            if (value instanceof LinkedHashMap) {
                Map<String, Object> section = (Map<String, Object>) value;
                // A section with an embeds key becomes one MessageConfig for the whole section;
                // any other section is descended into with its dotted key as the new prefix.
                if (section.containsKey("embeds")) {
                    messages.put(key, MessageConfig.fromConfig(new JsonOrMapConfigAdapter(section)));
                } else {
                    flattenKeys((Map<String, Object>) value, key);
                }
            } else {
                if (isString) {
                    // substring(8) drops the eight characters of "strings.", so "strings.prefix"
                    // is stored as "prefix".
                    strings.put(key.substring(8), value.toString());
                } else {
                    // Scalars and lists are wrapped directly as a message.
                    messages.put(key, MessageConfig.fromConfig(new JsonOrMapConfigAdapter(value)));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> loadYaml(String path) {
        // Returns null after logging when the resource is missing or fails to parse, and callers
        // treat null as "nothing to compare against".
        try (InputStream inputStream = MessageConfiguration.class.getResourceAsStream(path)) {
            if (inputStream == null) {
                throw new IllegalStateException("Couldn't find default language file: " + path);
            }

            return (Map<String, Object>) new Yaml().load(inputStream);
        } catch (Throwable ex) {
            Bot.logError("Failed to load default lang for comparison.", ex);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public void syncLocaleFile() {
        // Clearing first lets this method be called again to reload messages from the file.
        this.messages.clear();

        Yaml yaml = new Yaml();
        // The reference is always the bundled en-US file, whatever this instance's locale, so
        // every user file is kept to the en-US key set.
        String path = "/Language/" + withDiscordSuffix("en-US") + ".yml";

        // load main language
        final Map<String, Object> defaults = loadYaml(path);
        if (defaults == null) {
            // Without the reference file, nothing is synced or flattened and messages stay empty.
            return;
        }

        Map<String, Object> definitions = loadYaml("/definitions_discord.yml");
        boolean changedByDefinitions;
        if (definitions != null) {
            // Definitions top up the reference in memory only. A true result forces a rewrite
            // below even when the user file already holds every key.
            changedByDefinitions = syncKeys(definitions, defaults, true);
        } else {
            changedByDefinitions = false;
        }

        final String filePath = folder + File.separator + fileName;
        try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
            Map<String, Object> config = (Map<String, Object>) yaml.load(fileInputStream);
            // Both passes edit the same config map in place: missing keys are added first, then
            // keys absent from the reference are removed.
            boolean changedByAdd = syncKeys(defaults, config, true);
            boolean changedByRemove = syncKeys(defaults, config, false);

            // Flattening after the sync means messages also hold any keys just filled in from the
            // reference.
            this.flattenKeys(config, "");

            if (changedByDefinitions || changedByAdd || changedByRemove) {
                // The rewrite happens only when a pass changed something, using block style with
                // two-space indentation.
                final DumperOptions options = new DumperOptions();
                options.setIndent(2);
                options.setPrettyFlow(true);
                options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
                yaml = new Yaml(options);

                try (Writer writer = Files.newBufferedWriter(new File(filePath).toPath(), StandardCharsets.UTF_8)) {
                    yaml.dump(config, writer);
                    Bot.logInfo("Updated locale file: " + filePath);
                } catch (IOException ex) {
                    Bot.logError("Failed to save lang additions", ex);
                }
            }
        } catch (Throwable ex) {
            // A missing or unreadable user file or a YAML error ends here, logged rather than
            // thrown, so construction still completes.
            Bot.logError("Failed to parse language file.", ex);
        }
    }
}
