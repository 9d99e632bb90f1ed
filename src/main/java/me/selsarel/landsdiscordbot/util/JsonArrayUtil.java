package me.selsarel.landsdiscordbot.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small conversions between gson values and plain strings.
 */
public final class JsonArrayUtil {

    private JsonArrayUtil() {
    }

    /**
     * Get a string member, or null when it is missing or JSON null.
     */
    @Nullable
    public static String optString(@NotNull JsonObject object, @NotNull String key) {
        JsonElement element = object.get(key);
        // Numbers and booleans come back as their text; an object member throws.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * Convert an array of JSON strings; JSON null elements become null entries.
     */
    @NotNull
    public static String[] toStringArray(@NotNull JsonArray array) {
        String[] result = new String[array.size()];

        for (int i = 0; i < result.length; i++) {
            JsonElement element = array.get(i);
            // Numbers and booleans come back as their text; a nested object throws.
            result[i] = element.isJsonNull() ? null : element.getAsString();
        }

        return result;
    }

    /**
     * Convert a string array; a null array gives an empty JSON array.
     */
    @NotNull
    public static JsonArray toJsonArray(@Nullable String[] values) {
        JsonArray array = new JsonArray();

        if (values != null) {
            for (String value : values) {
                // Gson stores a null string as JSON null, so null entries survive a round trip
                // through toStringArray.
                array.add(value);
            }
        }

        return array;
    }
}
