/*
 * Publishes a batch of name and skin changes, one entry per player UUID. The base payload is null;
 * the changes live in the players collection. The outgoing constructor refuses an empty batch,
 * while the JSON constructor accepts whatever the "players" array holds, even an empty one. Each
 * entry is written as an object with "uuid", "name" and "skin", and read back with those same
 * keys.
 */
package me.selsarel.landsdiscordbot.network.packet.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import me.selsarel.landsdiscordbot.redis.topic.RedisPayload;
import me.selsarel.landsdiscordbot.tasks.PlayerDataCache;

import org.jetbrains.annotations.NotNull;

public class PlayerNamesPacket extends RedisPayload<Object> {
    public final Collection<PlayerDataCache.NameChange> players;

    public PlayerNamesPacket(
            Collection<PlayerDataCache.NameChange> playerNames
    ) {
        // The cast selects the payload constructor over the JSON one, giving a null payload.
        super((Object) null);

        // Checked after super, so an empty collection throws before players is assigned; the
        // caller's collection is stored as given.
        if (playerNames.isEmpty()) {
            throw new IllegalStateException("Can't publish empty update");
        }

        this.players = playerNames;
    }

    public PlayerNamesPacket(
            @NotNull JsonObject server,
            @NotNull JsonObject json
    ) {
        super(server);
        this.players = new ArrayList<>();

        json.getAsJsonArray("players").forEach(jsonElement -> {
            JsonObject entry = jsonElement.getAsJsonObject();
            // NameChange takes name, skin, then uuid, the order used here.
            players.add(new PlayerDataCache.NameChange(
                    entry.get("name").getAsString(),
                    entry.get("skin").getAsString(),
                    UUID.fromString(entry.get("uuid").getAsString())
            ));
        });
    }

    @NotNull
    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        JsonArray players = new JsonArray();

        this.players.forEach(pair -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("uuid", pair.uuid.toString());
            entry.addProperty("name", pair.name);
            // skinUrl is written under "skin", the key the JSON constructor reads.
            entry.addProperty("skin", pair.skinUrl);

            players.add(entry);
        });

        json.add("players", players);

        return json;
    }
}
