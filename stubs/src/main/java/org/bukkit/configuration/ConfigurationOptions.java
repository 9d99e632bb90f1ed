// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationOptions): the path separator.
package org.bukkit.configuration;

public class ConfigurationOptions {
    protected ConfigurationOptions() {
    }

    public char pathSeparator() {
        // Always '.' here; Bukkit lets pathSeparator(char) change it.
        return '.';
    }
}
