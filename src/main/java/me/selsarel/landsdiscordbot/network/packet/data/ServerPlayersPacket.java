/*
 * Sends the players known to this server as a map from UUID to PlayerInfo, which is the base
 * payload. create addresses the packet to a named target server, while createEmpty and
 * createWithOnlinePlayers pass a null target. collectPlayers reads every cached player from the
 * core plugin's cache manager. toJson writes only the map's values as a "players" array, and the
 * JSON constructor takes a map the caller has already rebuilt from it. createStatus turns the
 * sender into a ServerInfo stamped with the current time.
 */
package me.selsarel.landsdiscordbot.network.packet.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.redis.topic.RedisPayload;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.server.ServerInfo;
import me.selsarel.landsdiscordbot.network.packet.PlayerInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerPlayersPacket extends RedisPayload<Map<UUID, PlayerInfo>> {

    @NotNull
    public static ServerPlayersPacket create(
            @Nullable String target
    ) {
        return new ServerPlayersPacket(target, collectPlayers());
    }

    private static Map<UUID, PlayerInfo> collectPlayers() {
        // Collectors.toMap throws IllegalStateException if two cached entries share a UUID; the
        // map is keyed by each PlayerInfo's own uuid.
        return CorePlugin.getInstance().getPlayerCacheManager().getAllPlayerData().stream().map(PlayerInfo::new).collect(Collectors.toMap(e -> e.uuid, e -> e));
    }

    public static ServerPlayersPacket createEmpty() {
        // Collections.emptyMap is immutable, so this packet's payload cannot be added to.
        return new ServerPlayersPacket((String) null, Collections.emptyMap());
    }

    public static ServerPlayersPacket createWithOnlinePlayers() {
        return new ServerPlayersPacket((String) null, collectPlayers());
    }

    private ServerPlayersPacket(
            @Nullable String targetServerName,
            @NotNull Map<UUID, PlayerInfo> players
    ) {
        super(targetServerName, players);
    }

    @NotNull
    public ServerInfo createStatus() {
        // The timestamp is the moment createStatus is called, in epoch milliseconds.
        return new ServerInfo(getSender(), System.currentTimeMillis());
    }

    public ServerPlayersPacket(
            @NotNull JsonObject server,
            Map<UUID, PlayerInfo> players
    ) {
        super(server);
        // The caller must rebuild the map from the "players" array, keying each PlayerInfo by its
        // uuid, since toJson writes no keys.
        setPayload(players);
    }

    @NotNull
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        JsonArray jsonArray = new JsonArray();

        // Map keys are dropped; each PlayerInfo carries its own uuid, so none are lost.
        payload.values().forEach(e -> {
            jsonArray.add(e.toJson());
        });

        json.add("players", jsonArray);
        return json;
    }

}
