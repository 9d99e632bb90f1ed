/*
 * Reads fields from one Gson JsonObject by top-level member name; paths are not split into nested
 * parts. Scalar getters convert the member through Gson. getJsonArray and getJsonObject return
 * null when the member is absent or of another kind. getSection wraps a nested object in a new
 * accessor that keeps this accessor's source.
 */
package me.selsarel.landsdiscordbot.database.accessor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Timestamp;

import org.jetbrains.annotations.NotNull;

public class JsonDataAccessor extends BaseDataAccessor {

    private final JsonObject json;

    public JsonDataAccessor(JsonObject json, DataSourceType source) {
        super(source);
        this.json = json;
    }

    @Override
    public String getString(@NotNull String path) throws Exception {
        JsonElement element = json.get(path);
        // A JSON null member maps to a Java null, instead of the exception that getAsString throws
        // on JsonNull.
        return element.isJsonNull()? null : element.getAsString();
    }

    @Override
    public int getInt(@NotNull String path) throws Exception {
        return json.get(path).getAsInt();
    }

    @Override
    public long getLong(@NotNull String path) throws Exception {
        return json.get(path).getAsLong();
    }

    @Override
    public boolean getBoolean(@NotNull String path) throws Exception {
        return json.get(path).getAsBoolean();
    }

    @Override
    public double getDouble(@NotNull String path) throws Exception {
        return json.get(path).getAsDouble();
    }

    /**
     * Nothing to refresh, because the JsonObject is held in memory and has no backing store to
     * re-read.
     */
    @Override
    public void reload() {

    }

    @Override
    public Timestamp getTimestamp(@NotNull String path) throws Exception {
        // The number is taken as milliseconds since the epoch, so a member holding 1000 gives a
        // timestamp one second after the epoch.
        return new Timestamp(json.get(path).getAsLong());
    }

    @Override
    public JsonArray getJsonArray(@NotNull String path) throws Exception {
        if (!json.has(path)) {
            return null;
        }

        JsonElement element = this.json.get(path);
        return element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    @Override
    public JsonObject getJsonObject(@NotNull String path) throws Exception {
        if (!json.has(path)) {
            return null;
        }

        JsonElement element = this.json.get(path);
        return element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    @Override
    public boolean hasKey(@NotNull String path) {
        return json.has(path);
    }

    @Override
    public DataAccessor getSection(@NotNull String path) throws Exception {
        // Reuses getJsonObject, so a missing member and a non-object member both yield a null
        // section.
        JsonObject jsonObject = getJsonObject(path);
        return jsonObject == null? null : new JsonDataAccessor(jsonObject, source);
    }
}
