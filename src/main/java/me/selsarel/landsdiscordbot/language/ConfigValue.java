/*
 * Wraps raw text from a message file and reads it as an int, falling back to a caller-given
 * default and logging a warning when it does not parse.
 */
package me.selsarel.landsdiscordbot.language;

import me.selsarel.landsdiscordbot.core.CorePlugin;

public class ConfigValue {
    private final String text;

    public ConfigValue(String in) {
        this.text = in;
    }

    public int getInt(int def) {
        try {
            return Integer.parseInt(this.text);
        } catch (IllegalArgumentException ex) {
            CorePlugin.logWarning("[Messages] Invalid value: " + this.text + " Expected: Number - THIS IS NOT A PLUGIN ISSUE.");
            return def;
        }
    }

    public String getText() {
        return this.text;
    }
}
