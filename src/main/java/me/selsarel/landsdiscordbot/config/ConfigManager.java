/*
 * Holds the plugin's single configuration instance and turns raw config values into typed
 * settings: Discord permission lists for land-chat text and voice channels, the land-chat category
 * id and the embed colour. checkConfiguration rebuilds these settings from the file, logging and
 * skipping bad entries rather than failing. Other code reads them through getInstance and the
 * getters.
 */
package me.selsarel.landsdiscordbot.config;

import com.google.common.collect.ImmutableMap;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;

import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.lib.config.BedrockGui;
import me.selsarel.landsdiscordbot.framework.util.StringUtil;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.Permission;

public class ConfigManager extends BedrockGui {
    /**
     * Set once by create; getInstance returns null until create has run.
     */
    private static ConfigManager instance;

    /**
     * Empty defaults so getters never return null before checkConfiguration runs; these immutable lists
     * are replaced on load.
     */
    private PermissionPair textPermissions = new PermissionPair(Collections.emptyList(), Collections.emptyList());
    private PermissionPair voicePermissions = new PermissionPair(Collections.emptyList(), Collections.emptyList());

    @Override
    public ConfigMode getMode() {
        return ConfigMode.NORMAL;
    }

    private Color embedColor = ColorUtil.parseColor("#04eb00");

    /**
     * Returns the same builder so the call can be chained while building an embed.
     */
    public EmbedBuilder applyEmbedColor(EmbedBuilder embedBuilder) {
        return embedBuilder.setColor(embedColor);
    }

    public Color getEmbedColor() {
        return embedColor;
    }

    @Override
    public void addEntries(ImmutableMap.Builder<String, Object> map) {

    }

    public PermissionPair getTextPermissions() {
        return textPermissions;
    }

    public PermissionPair getVoicePermissions() {
        return voicePermissions;
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * Later calls ignore their argument and return the first instance.
     */
    public static ConfigManager create(LandsDiscordBot plugin) {
        if (instance == null) {
            instance = new ConfigManager(plugin);
        }

        return instance;
    }

    private ConfigManager(LandsDiscordBot plugin) {
        super(plugin, plugin.getDataFolder().getAbsolutePath(), "config", "[Config]");
        // Runs after super() and the field initializers, so values it sets are not overwritten by
        // the defaults declared above.
        reloadAll();
    }

    @Override
    protected void checkConfiguration(boolean isInitial) {
        // Fresh mutable lists on every run, so a reload does not keep permissions from the
        // previous load and add() works on them.
        textPermissions = new PermissionPair(new ArrayList<>(), new ArrayList<>());
        voicePermissions = new PermissionPair(new ArrayList<>(), new ArrayList<>());

        tryRun("permissions", () -> {
            // collect the permissions per channel type and role
            for (String type : new String[]{"voice", "text"}) {
                for (String role : new String[]{"owner", "member"}) {
                    // Example key for type "voice" and role "owner":
                    // categories.land-chat.voice.permissions.voice-owner.
                    for (String perm : getStringList("categories.land-chat." + type + ".permissions." + type + "-" + role)) {
                        Permission permission;

                        try {
                            // The converted name must match a JDA Permission constant; otherwise
                            // valueOf throws and the entry is skipped with a warning.
                            permission = Permission.valueOf(StringUtil.toEnumName(perm));
                        } catch (IllegalArgumentException ex) {
                            log(Level.WARNING, "Invalid permission: " + perm);
                            continue;
                        }

                        PermissionPair c = type.equals("text") ? textPermissions : voicePermissions;
                        Collection<Permission> p = role.equals("owner") ? c.owner : c.member;

                        // Keeps each permission at most once per list, even when the config
                        // repeats it.
                        if (!p.contains(permission)) {
                            p.add(permission);
                        }
                    }
                }
            }
        });

        tryRun("categories.land-chat.id", () -> {
            String s = getString("categories.land-chat.id");
            long l;

            try {
                l = Long.parseLong(s);
            } catch (NumberFormatException e) {
                log(Level.WARNING, "The option categories.land-chat.id must be a long (number). You can get the id by using Discord Developer mode.");
                // A value that is not a number is stored as 0, so later parseLong reads of this
                // key still get a number.
                l = 0;
            }

            setValue("categories.land-chat.id", l);
        });

        withValue("bot.embed-color", (ConfigValue v) -> {
            try {
                // If parsing fails, embedColor keeps its previous value, which is the declared
                // default on the first load.
                embedColor = ColorUtil.parseColor(v.getString());
            } catch (Exception ex) {
                log(Level.WARNING, "Invalid embed-color option: " + v.getString());
            }
        });
    }
}
