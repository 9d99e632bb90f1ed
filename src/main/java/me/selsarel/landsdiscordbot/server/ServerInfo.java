/*
 * Describes one server on the network by name and last-seen time, plus whether it is this server.
 * Instances travel as JSON carrying only name and lastSeenMillis, and on reading, locality is
 * worked out again by comparing the name with this platform's name. The of and local factories
 * return instances whose last-seen time is always the current time, for servers that count as
 * present now. Identity rests on the name alone.
 */
package me.selsarel.landsdiscordbot.server;

import com.google.gson.JsonObject;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;

import me.selsarel.landsdiscordbot.core.CorePlugin;

public class ServerInfo {
    @NotNull
    private final String serverName;

    private final long lastSeenMillis;
    private final boolean local;

    public ServerInfo(@NotNull String name, long lastSeenMillis) {
        this.serverName = name;
        this.lastSeenMillis = lastSeenMillis;

        // Locality is derived here: true only when the given name equals this platform's name.
        this.local = CorePlugin.getInstance().getPlatformName().equals(name);
    }

    public ServerInfo(@NotNull String name, long lastSeenMillis, boolean local) {
        this.serverName = name;
        this.lastSeenMillis = lastSeenMillis;
        this.local = local;
    }

    @NotNull
    public static ServerInfo fromJson(@NotNull JsonObject json) {
        // A missing "name" or "lastSeenMillis" key makes json.get return null, so the call fails
        // with a NullPointerException.
        return new ServerInfo(json.get("name").getAsString(), json.get("lastSeenMillis").getAsLong());
    }

    @NotNull
    public final JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("name", serverName);
        json.addProperty("lastSeenMillis", lastSeenMillis);
        return json;
    }

    public final boolean isLocal() {
        return local;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ServerInfo)) {
            return false;
        }

        ServerInfo other = (ServerInfo) object;
        // Only the name counts, so two entries for one server with different last-seen times or
        // locality are equal, including the anonymous subclasses made by of and local.
        return other.serverName.equals(serverName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverName);
    }

    @NotNull
    public String getServerName() {
        return serverName;
    }

    public long getLastSeenMillis() {
        return lastSeenMillis;
    }

    // The returned instance always reports the current time as last seen.
    @NotNull
    public static ServerInfo local() {
        // Named "local" whatever the platform is called, and marked local explicitly instead of by
        // comparing names.
        return new ServerInfo("local", System.currentTimeMillis(), true) {
            @Override
            public long getLastSeenMillis() {
                return System.currentTimeMillis();
            }
        };
    }

    // The returned instance always reports the current time as last seen.
    @NotNull
    public static ServerInfo of(String serverName, boolean local) {
        return new ServerInfo(serverName, System.currentTimeMillis(), local) {
            @Override
            public long getLastSeenMillis() {
                return System.currentTimeMillis();
            }
        };
    }

    /**
     * Whether this server authenticates players with Mojang, so their names and skins can be
     * looked up there.
     */
    public static boolean isOnlineMode() {
        return Bukkit.getOnlineMode();
    }

    @NotNull
    public static ServerInfo of(String serverName) {
        // Locality is decided the same way as in the two-argument constructor.
        return of(serverName, serverName.equals(CorePlugin.getInstance().getPlatformName()));
    }
}
