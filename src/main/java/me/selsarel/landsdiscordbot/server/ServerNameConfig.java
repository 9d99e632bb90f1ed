/*
 * Reads an optional server name and an optional master flag from the "server-name" YAML file.
 * onLoad records whether "master" is present at all, so RedisSettingsFactory.createSettings can
 * tell whether this flag overrides the Redis configuration.
 */
package me.selsarel.landsdiscordbot.server;

import com.google.common.collect.ImmutableMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

import me.selsarel.landsdiscordbot.config.ConfigMode;
import me.selsarel.landsdiscordbot.config.YamlConfigFile;

public class ServerNameConfig extends YamlConfigFile {

    @Nullable
    private String serverName;
    // Whether the file sets "master" explicitly.
    private boolean hasMasterSetting;
    private boolean master;

    public ServerNameConfig(Plugin plugin) {
        super(plugin, "server-name", null, true);

        // Loads the file during construction so the getters hold values as soon as the object
        // exists.
        reload();
    }

    @Nullable
    public String getServerName() {
        return serverName;
    }

    @Override
    public ConfigMode getMode() {
        return ConfigMode.NORMAL;
    }

    public boolean hasMasterSetting() {
        return hasMasterSetting;
    }

    public boolean isMaster() {
        return master;
    }

    @Override
    public void addEntries(ImmutableMap.Builder<String, Object> builder) {

    }

    @Override
    protected void onLoad(FileConfiguration fileConfig) {
        // Null when the file has no "server-name" key.
        this.serverName = fileConfig.getString("server-name");

        // hasMasterSetting is set only when the key exists, so an absent key leaves the decision
        // to the Redis setting, and getBoolean yields false for a value that is not a boolean.
        if (fileConfig.contains("master")) {
            this.hasMasterSetting = true;
            this.master = fileConfig.getBoolean("master");
        }
    }
}
