/*
 * Finds the locale files in one folder and turns each into a LocaleBase through a caller-supplied
 * factory. loadLocales first filters file names by kind (chat or GUI, never Discord). It strips
 * prefixes and suffixes to get a locale name, builds each locale, and registers it through
 * LocaleLoadResult.add, which also resets languages or loads menus. It then ensures a default
 * exists and finally aliases each locale under its bare language code.
 */
package me.selsarel.landsdiscordbot.language;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllformedLocaleException;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.gui.menu.AbstractMenuLoader;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.plugin.Plugin;

public class LocaleBase {
    protected final Locale locale;

    public LocaleBase(Locale locale) {
        this.locale = locale;
    }

    /**
     * A well-formed tag such as "en-US" succeeds on the first attempt. If the tag is ill-formed,
     * the whole string is retried as a bare language code, and any failure there yields
     * Locale.getDefault() instead of an exception.
     */
    protected static Locale forTag(String in) {
        Locale result;
        try {
            try {
                result = (new Locale.Builder()).setLanguageTag(in).build();
            } catch (IllformedLocaleException ex) {
                result = (new Locale.Builder()).setLanguage(in).build();
            }
        } catch (Throwable ex) {
            result = Locale.getDefault();
        }

        return result;
    }

    public Locale getLocale() {
        return this.locale;
    }

    /**
     * Keys are lower-cased Locale.toString() values, for example "en_us". Adding the same key
     * again replaces the earlier entry.
     */
    public static class LocaleLoadResult {
        public final Map<String, LocaleBase> localeBases;
        public LocaleBase defaultLocale;

        public LocaleLoadResult() {
            this.localeBases = new HashMap<>();
        }

        /**
         * Registering also prepares the locale. A Language is reset. A menu loader loads its menus
         * at once and has registerMenus scheduled as a task.
         */
        public void add(LocaleBase localeBase) {
            this.localeBases.put(TextUtil.toLower(localeBase.getLocale().toString()), localeBase);
            if (localeBase instanceof Language) {
                ((Language) localeBase).reset();
            } else if (localeBase instanceof AbstractMenuLoader<?, ?, ?, ?> guiConfigBase) {
                guiConfigBase.loadMenus();
                CorePlugin.scheduleTask(guiConfigBase::registerMenus, true);
            }

        }
    }

    public enum LocaleType {
        CHAT,
        GUI;

    }

    protected static String getLanguageFolder(Plugin plugin) {
        return plugin.getDataFolder().getAbsolutePath() + File.separator + "Language";
    }

    /**
     * Substring checks, so "en_gui.yml" and "en-gui-bedrock.yml" both count, anywhere in the name.
     */
    private static boolean isGuiFile(String name) {
        return name.contains("_gui") || name.contains("-gui");
    }

    private static boolean isDiscordFile(String name) {
        return name.contains("_discord") || name.contains("-discord");
    }

    /**
     * The factory may return null to skip a name. For CHAT, the fallback default is cast to
     * Language, so a CHAT factory must return Language instances.
     */
    protected static LocaleLoadResult loadLocales(LocaleType type, Plugin plugin, String folderPath, String defLang, String[] messageSections, Function<String, LocaleBase> instances) {
        LocaleLoadResult localeLoadResponse = new LocaleLoadResult();
        File file = new File(folderPath);
        if (file.exists() && file.isDirectory()) {
            String[] names = file.list();
            if (names != null) {
                String prefix = TextUtil.toLower(plugin.getName()) + "-";
                // Example: with plugin name "MyPlugin", "myplugin-chat-en.yml" becomes "en" and
                // "en_gui-bedrock.yml" becomes "en". replaceEach prefers the earlier search string
                // when two match at the same spot, so "_gui-bedrock" must come before "_gui" to be
                // removed whole.
                String[] searches = new String[]{prefix + "chat-", prefix + "gui-", "_gui-bedrock", "_gui", ".yml"};
                String[] replacements = new String[]{"", "", "", "", ""};

                for (String name : names) {
                    // Discord files are skipped for both types. CHAT keeps files without a gui
                    // marker, and GUI keeps only files that have one.
                    if (!isDiscordFile(name) && (type == LocaleType.CHAT ? !isGuiFile(name) : isGuiFile(name))) {
                        name = StringUtils.replaceEach(name, searches, replacements);
                        LocaleBase localeBase = instances.apply(name);
                        if (localeBase != null) {
                            if (localeBase instanceof Language) {
                                ((Language) localeBase).addSections(messageSections);
                            }

                            // Compared without case, so a defLang of "EN" selects the file
                            // stripped to "en". If several names match, the last one seen wins.
                            if (defLang.equalsIgnoreCase(name)) {
                                localeLoadResponse.defaultLocale = localeBase;
                            }

                            localeLoadResponse.add(localeBase);
                        }
                    }
                }
            }
        }

        // When no file matched defLang, the factory is asked for defLang directly, so a default
        // exists whenever the factory returns non-null.
        if (localeLoadResponse.defaultLocale == null) {
            LocaleBase localeBase = instances.apply(defLang);
            if (localeBase != null) {
                if (type == LocaleType.CHAT) {
                    ((Language) localeBase).addSections(messageSections);
                }

                localeLoadResponse.add(localeBase);
                localeLoadResponse.defaultLocale = localeBase;
            }
        }
        if (!localeLoadResponse.localeBases.isEmpty()) {
            // also register each locale under its bare language code, if not taken yet
            for (LocaleBase msg : new ArrayList<>(localeLoadResponse.localeBases.values())) {
                Locale loc = msg.getLocale();
                // Example: "pt_BR" splits to "pt", which is stored as an extra key pointing at the
                // same object unless "pt" is already present. Aliases skip add, so nothing is
                // reset or reloaded twice. When two locales share a code, which one gets the alias
                // depends on HashMap order.
                String[] parts = loc.toString().split("_");
                Locale alt;
                try {
                    alt = Locale.forLanguageTag(parts[0]);
                } catch (Throwable ex) {
                    continue;
                }
                String altS = TextUtil.toLower(alt.toString());
                if (!localeLoadResponse.localeBases.containsKey(altS)) {
                    localeLoadResponse.localeBases.put(altS, msg);
                }
            }
        }

        return localeLoadResponse;
    }
}
