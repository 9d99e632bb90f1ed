/*
 * Wraps one raw config value with its path and converts it to typed results, giving zero, false,
 * an empty list or a placeholder when the value is null.
 */
package me.selsarel.landsdiscordbot.config;

import java.util.Collections;
import java.util.List;

import me.selsarel.landsdiscordbot.core.CorePlugin;

import org.jetbrains.annotations.Nullable;

public class ConfigValue {

    public final String path;

    @Nullable
    private final Object value;

    public ConfigValue(String path, @Nullable Object value) {
        this.value = value;
        this.path = path;
    }

    /**
     * Any non-list value logs a type mismatch naming this path and yields an empty list; element
     * types are not checked here, so non-string elements only fail when read.
     */
    public List<String> getList() {
        if (!(this.value instanceof List)) {
            warnTypeMismatch("List");
            return Collections.emptyList();
        }

        return (List<String>) this.value;
    }

    public void warnTypeMismatch(String expected) {
        CorePlugin.logWarning("[Config] You have a YAML format mistake in the config. THIS IS NOT A PLUGIN ISSUE. Expected value: " + expected + " - You need to edit this setting: " + path);
    }

    /**
     * Null reads as false; a non-Boolean value throws ClassCastException.
     */
    public boolean getBoolean() {
        return this.value != null && (Boolean) this.value;
    }

    /**
     * Accepts Double or Integer, so a whole YAML number like 5 loads as Integer and becomes 5.0;
     * null gives 0 and other types throw.
     */
    public double getDouble() {
        return this.value instanceof Double ? (double) this.value : (this.value == null ? 0 : ((Integer) this.value).doubleValue());
    }

    /**
     * A Double is truncated toward zero, so 2.9 gives 2.
     */
    public int getInt() {
        return this.value instanceof Integer ? (int) this.value : (this.value == null ? 0 : ((Double) this.value).intValue());
    }

    /**
     * Only Long or Integer are accepted; a Double value throws.
     */
    public long getLong() {
        return this.value instanceof Long ? (long) this.value : (this.value == null ? 0 : ((Integer) this.value).longValue());
    }

    public String getString() {
        return this.value == null ? "String not found" : this.value.toString();
    }
}
