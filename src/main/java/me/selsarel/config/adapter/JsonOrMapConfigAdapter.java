/*
 * Wraps either a Gson JsonObject or a LinkedHashMap, such as a YAML mapping, behind the
 * ConfigAdapter interface. Every keyed method branches on the runtime type of the wrapped value.
 * Child values become new adapters, so callers can walk nested sections without knowing the source
 * format. Any other wrapped type makes keyed lookups throw IllegalArgumentException, while
 * asString and asBoolean still work on any value.
 */
package me.selsarel.config.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JsonOrMapConfigAdapter extends ConfigAdapter {
    protected final Object value;

    public JsonOrMapConfigAdapter(Object config) {
        Objects.requireNonNull(config, "Object can't be null");
        this.value = config;
    }

    @Override
    public JsonOrMapConfigAdapter getSection(String key) {
        if (value instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) value;
            // The child must be a JSON object, because Gson's getAsJsonObject throws for a
            // primitive or an array; an absent key gives null.
            return jsonObject.has(key) ? new JsonOrMapConfigAdapter(jsonObject.get(key).getAsJsonObject()) : null;
        }

        // Only LinkedHashMap counts as a map here, so any other Map implementation falls through
        // to the exception below.
        if (value instanceof LinkedHashMap) {
            @SuppressWarnings("unchecked")
            Map<String, Object> objectMap = (Map<String, Object>) value;
            Object object = objectMap.get(key);
            // Unlike the JSON branch, any non-null child is wrapped, even a scalar, so the caller
            // may get a scalar adapter back from getSection.
            return object == null ? null : new JsonOrMapConfigAdapter(object);
        }

        throwUnknownAdapter();
        return null; // will never reach this
    }

    @Override
    public boolean isScalar() {
        // Anything except the two container types counts as scalar, including a JsonArray, a List
        // and the String values created by getSectionList.
        return !(value instanceof LinkedHashMap) && !(value instanceof JsonObject);
    }

    @Override
    public String asString() {
        return value.toString();
    }

    @Override
    public boolean asBoolean() {
        // parseBoolean is true only for "true" in any case, so "TRUE" gives true and "yes" or "1"
        // give false.
        return Boolean.parseBoolean(asString());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterable<JsonOrMapConfigAdapter> getSectionList(String key) {
        List<JsonOrMapConfigAdapter> configAdapters = new ArrayList<>();

        if (value instanceof JsonObject) {
            // Returns an empty list when the key is absent, like the map branch.
            JsonArray array = ((JsonObject) value).getAsJsonArray(key);
            if (array != null) {
                // Object elements become sections and other elements become their string form, so
                // [{"a":1},"x"] yields one section adapter and one scalar whose asString is "x".
                array.forEach(e -> configAdapters.add(new JsonOrMapConfigAdapter(e.isJsonObject() ? e.getAsJsonObject() : e.getAsString())));
            }
        } else if (value instanceof LinkedHashMap) {
            Object obj = ((LinkedHashMap<?, ?>) value).get(key);
            // In the map form the key must hold a mapping whose values are mappings; their keys
            // are dropped and non-map values are skipped, so {a: {...}, b: "x"} yields one
            // adapter, and a YAML list under the key yields an empty list.
            if (obj instanceof LinkedHashMap) {
                final Map<String, Object> map = (Map<String, Object>) obj;
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry.getValue() instanceof LinkedHashMap) {
                        configAdapters.add(new JsonOrMapConfigAdapter(entry.getValue()));
                    }
                }
            }
        } else {
            throwUnknownAdapter();
        }

        return configAdapters;
    }

    /**
     * Never returns normally, which is why the callers follow it with an unreachable return.
     */
    private static void throwUnknownAdapter() throws IllegalArgumentException {
        throw new IllegalArgumentException("Unknown config adapter implementation");
    }

    @Override
    public String getString(String key) {
        if (value instanceof JsonObject) {
            JsonElement e = ((JsonObject) value).get(key);
            // A JSON null counts as absent, and primitives come back as text, so the number 5 is
            // returned as "5".
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        if (value instanceof LinkedHashMap) {
            Object e = ((LinkedHashMap<?, ?>) value).get(key);
            // Any non-null value goes through toString, so a nested map comes back as its map text
            // rather than null.
            return e == null ? null : e.toString();
        }

        throwUnknownAdapter();
        return null;
    }
}
