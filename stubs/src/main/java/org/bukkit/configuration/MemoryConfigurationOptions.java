// Stand-in for the Bukkit API (org.bukkit.configuration.MemoryConfigurationOptions): options of a MemoryConfiguration.
package org.bukkit.configuration;

public class MemoryConfigurationOptions extends ConfigurationOptions {
    protected MemoryConfigurationOptions() {
    }
}
