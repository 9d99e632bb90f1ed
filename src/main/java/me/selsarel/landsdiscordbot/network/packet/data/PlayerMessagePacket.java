/*
 * Asks for a message, identified by a key, to be shown for a player, with placeholder names and
 * their replacement values carried as two string arrays. The player UUID is both the base payload
 * and a field of its own. toJson writes "messageKey", "player", "placeholders" and "values", and
 * the JSON constructor reads the same four keys back, converting the arrays with JsonArrayUtil.
 */
package me.selsarel.landsdiscordbot.network.packet.data;

import com.google.gson.JsonObject;

import java.util.UUID;

import me.selsarel.landsdiscordbot.redis.topic.RedisPayload;
import me.selsarel.landsdiscordbot.util.JsonArrayUtil;

import org.jetbrains.annotations.NotNull;

public class PlayerMessagePacket extends RedisPayload<UUID> {
    public final UUID player;
    public final String messageKey;
    public final String[] placeholders;
    public final String[] values;

    public PlayerMessagePacket(
            UUID player,
            String messageKey,
            String[] placeholders,
            String[] values
    ) {
        // The same UUID goes to the base payload and to the player field below.
        super(player);

        this.messageKey = messageKey;
        this.placeholders = placeholders;
        this.player = player;
        this.values = values;
    }

    public PlayerMessagePacket(
            JsonObject server,
            JsonObject json
    ) {
        super(server);

        // Only the player field is set from JSON here; the payload is whatever the base JSON
        // constructor leaves.
        this.player = UUID.fromString(json.get("player").getAsString());
        this.messageKey = json.get("messageKey").getAsString();
        // Placeholders and values travel as two separate arrays rather than one map, so any
        // pairing between them rests on position.
        this.placeholders = JsonArrayUtil.toStringArray(json.get("placeholders").getAsJsonArray());
        this.values = JsonArrayUtil.toStringArray(json.get("values").getAsJsonArray());
    }

    @NotNull
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("messageKey", messageKey);
        json.addProperty("player", player.toString());
        json.add("placeholders", JsonArrayUtil.toJsonArray(placeholders));
        json.add("values", JsonArrayUtil.toJsonArray(values));
        return json;
    }
}
