/*
 * Reads a UUID string from a JSON property; JSON null gives null, and a malformed string makes
 * UUID.fromString throw.
 */
package me.selsarel.landsdiscordbot.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

public class JsonUuidUtil {

    public static UUID getUuid(JsonObject jsonObject, String key) {
        JsonElement jsonElement = jsonObject.get(key);
        return jsonElement.isJsonNull() ? null : UUID.fromString(jsonElement.getAsString());
    }
}
