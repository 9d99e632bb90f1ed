/*
 * Builds the Redis connection settings from the plugin configuration, combining address, port,
 * credentials and database index with this server's platform name and a master flag. The interface
 * also extends the Redis messenger and declares findServer, which returns the teleport target for
 * a cached player or null.
 */
package me.selsarel.landsdiscordbot.server;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.lib.config.BedrockGui;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.teleport.CrossServerTeleport;
import me.selsarel.landsdiscordbot.redis.RedisBackend;
import me.selsarel.landsdiscordbot.redis.RedisMessenger;

public interface RedisSettingsFactory extends RedisMessenger {

    @Nullable
    CrossServerTeleport findServer(@NotNull CachedPlayer player);

    @NotNull
    static RedisBackend.RedisSettings createSettings(BedrockGui config) {
        ServerNameConfig serverNameConfig = CorePlugin.getInstance().getServerNameConfig();
        boolean master;

        // An explicit master flag in the server name file takes precedence over the Redis setting.
        if (serverNameConfig.hasMasterSetting()) {
            master = serverNameConfig.isMaster();
        } else {
            // Read as a plain object because this key may hold either a boolean or a server name.
            Object object = config.getObject("database.redis.master");

            if (object instanceof Boolean) {
                master = (boolean) object;
            } else {
                // A non-boolean value names the master server: with "lobby" configured, only the
                // server whose platform name is "lobby" becomes master.
                master = object.toString().equals(CorePlugin.getPlatform().getServerName());
            }
        }

        return new RedisBackend.RedisSettings(
                config.getString("database.redis.address"),
                config.parseInt("database.redis.port"),
                config.getString("database.redis.username"),
                config.getString("database.redis.password"),
                config.parseInt("database.redis.database-index"),
                CorePlugin.getPlatform().getServerName(),
                master);
    }

}
