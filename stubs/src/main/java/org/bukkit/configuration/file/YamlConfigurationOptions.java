// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfigurationOptions): options of a YAML configuration.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions extends FileConfigurationOptions {
    protected YamlConfigurationOptions() {
    }
}
