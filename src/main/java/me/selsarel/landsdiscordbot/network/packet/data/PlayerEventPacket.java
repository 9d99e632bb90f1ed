/*
 * Carries one player's UUID as the whole payload; toJson writes it as a string under "player" and
 * the JSON constructor reads that key back with UUID.fromString.
 */
package me.selsarel.landsdiscordbot.network.packet.data;

import com.google.gson.JsonObject;

import java.util.UUID;

import me.selsarel.landsdiscordbot.redis.topic.RedisPayload;

import org.jetbrains.annotations.NotNull;

public class PlayerEventPacket extends RedisPayload<UUID> {

    public PlayerEventPacket(
            UUID player
    ) {
        super(player);
    }

    public PlayerEventPacket(
            JsonObject server,
            JsonObject json
    ) {
        super(server);
        // Malformed UUID text throws IllegalArgumentException and a missing "player" key throws
        // NullPointerException.
        setPayload(UUID.fromString(json.get("player").getAsString()));
    }

    @NotNull
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("player", payload.toString());

        return json;
    }
}
