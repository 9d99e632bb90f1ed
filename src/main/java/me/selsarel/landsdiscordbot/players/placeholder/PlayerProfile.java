/*
 * PlayerInfo subtype with no behaviour of its own: both constructors pass their arguments straight
 * to PlayerInfo, one from JSON and one from explicit fields.
 */
package me.selsarel.landsdiscordbot.players.placeholder;

import com.google.gson.JsonObject;

import java.util.UUID;

import me.selsarel.landsdiscordbot.cache.player.PlayerInfo;

import org.jetbrains.annotations.Nullable;

public class PlayerProfile  extends PlayerInfo {
    public PlayerProfile(JsonObject jsonObject) {
        super(jsonObject);
    }

    public PlayerProfile(UUID uuid, @Nullable String name, String skin, boolean isNameResolved) {
        super(uuid, name, skin, isNameResolved);
    }
}
