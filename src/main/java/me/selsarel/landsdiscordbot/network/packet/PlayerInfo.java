/*
 * Holds a player's UUID and name, built either from a cached player or from JSON, and written back
 * to JSON under the same two keys, "uuid" and "name", so toJson output can be fed to the JSON
 * constructor.
 */
package me.selsarel.landsdiscordbot.network.packet;

import com.google.gson.JsonObject;

import java.util.UUID;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

public class PlayerInfo {
    public final UUID uuid;
    public final String name;

    public PlayerInfo(CachedPlayer playerData){
        this.uuid = playerData.getUniqueId();
        this.name = playerData.getName();
    }

    public PlayerInfo(JsonObject json) {
        // A missing key makes json.get return null and the call throw NullPointerException;
        // malformed UUID text throws IllegalArgumentException.
        uuid = UUID.fromString(json.get("uuid").getAsString());
        name = json.get("name").getAsString();
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", uuid.toString());
        json.addProperty("name", name);

        return json;
    }
}
