/*
 * Announces a player on another server: the player's UUID is the base payload, and the packet also
 * carries that player's info and a server description. toJson adds the server info under "data"
 * and the player under "player". The JSON constructor reads only "data" itself, so whoever decodes
 * the packet must parse "player" into a PlayerInfo and pass it in.
 */
package me.selsarel.landsdiscordbot.network.packet.data;

import com.google.gson.JsonObject;

import java.util.UUID;

import me.selsarel.landsdiscordbot.redis.topic.RedisPayload;
import me.selsarel.landsdiscordbot.server.ServerInfo;
import me.selsarel.landsdiscordbot.network.packet.PlayerInfo;

import org.jetbrains.annotations.NotNull;

public class ExternalPlayerPacket extends RedisPayload<UUID> {
    public final ServerInfo serverData;
    public final PlayerInfo externalData;

    public ExternalPlayerPacket(
            @NotNull PlayerInfo externalData,
            @NotNull ServerInfo serverData
    ) {
        // The UUID is taken from the PlayerInfo, so payload and player info always name the same
        // player on this path.
        super(externalData.uuid);
        this.externalData = externalData;

        this.serverData = serverData;
    }

    public ExternalPlayerPacket(
            @NotNull JsonObject server,
            @NotNull JsonObject json,
            @NotNull PlayerInfo externalData
    ) {
        super(server);
        this.externalData = externalData;

        // Reads back the "data" key written by toJson; "player" is left to the caller.
        this.serverData = ServerInfo.fromJson(json.getAsJsonObject("data"));
    }

    @NotNull
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.add("data", serverData.toJson());
        json.add("player", externalData.toJson());
        return json;
    }
}
