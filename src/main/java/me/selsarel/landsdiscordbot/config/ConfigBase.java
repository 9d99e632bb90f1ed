/*
 * Shared base for configuration files. Subclasses report a mode and contribute fixed entries. In
 * return they get helpers for logging with a prefix, lenient integer parsing, and writing locked
 * entries tagged with an inline comment.
 */
package me.selsarel.landsdiscordbot.config;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class ConfigBase {

    /**
     * Marker attached to entries written in basic mode; YamlConfigFile later strips inline
     * comments containing this exact text when the mode is not basic.
     */
    protected static final String BASIC_MODE_COMMENT = "UNEDITABLE - BASIC MODE ENABLED. Not editable until \"basic-mode\" in config.yml is disabled.";

    protected final String prefix;
    protected final Plugin plugin;

    protected ConfigBase(Plugin plugin, String prefix) {
        this.plugin = plugin;
        this.prefix = prefix;
    }

    public abstract ConfigMode getMode();

    public abstract void addEntries(ImmutableMap.Builder<String, Object> builder);

    /**
     * Returns defaultValue when index is past the end or the text is not an integer; e.g.
     * ["a","x"] at index 1 logs a warning and returns the default, since NumberFormatException is
     * an IllegalArgumentException.
     */
    protected int parseIntOrDefault(String[] data, int index, int defaultValue) {
        int val = defaultValue;

        if (data.length > index) {
            try {
                val = Integer.parseInt(data[index]);
            } catch (IllegalArgumentException ex) {
                log(Level.WARNING, "Invalid entry: " + Arrays.toString(data));
            }
        }

        return val;
    }

    public void log(Level level, String message) {
        plugin.getLogger().log(level, prefix + " " + message);
    }

    /**
     * Inline comments only exist on newer server APIs; on older ones the value is still set and
     * the missing-method error is swallowed.
     */
    protected void setBasicEntry(FileConfiguration fc, String key, Object value) {
        fc.set(key, value);

        try {
            fc.setInlineComments(key, Collections.singletonList(BASIC_MODE_COMMENT));
        } catch (NoSuchMethodError ignored) {
        }
    }
}
