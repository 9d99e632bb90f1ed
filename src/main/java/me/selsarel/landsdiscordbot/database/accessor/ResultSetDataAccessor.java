/*
 * Reads columns of the row the caller has moved the ResultSet cursor to, looking them up by column
 * label. Scalar getters pass straight to JDBC, so SQL NULL comes back as 0 or false for the
 * primitive getters. JSON values are stored as column text and parsed on each call. getSection
 * turns such a column into an in-memory JsonDataAccessor with the same source.
 */
package me.selsarel.landsdiscordbot.database.accessor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;


import org.jetbrains.annotations.NotNull;

public class ResultSetDataAccessor extends BaseDataAccessor {

    private final ResultSet resultSet;

    public ResultSetDataAccessor(ResultSet resultSet, DataSourceType source) {
        super(source);
        this.resultSet = resultSet;
    }

    @Override
    public String getString(@NotNull String path) throws Exception {
        return resultSet.getString(path);
    }

    @Override
    public int getInt(@NotNull String path) throws Exception {
        return resultSet.getInt(path);
    }

    @Override
    public long getLong(@NotNull String path) throws Exception {
        return resultSet.getLong(path);
    }

    @Override
    public boolean getBoolean(@NotNull String path) throws Exception {
        return resultSet.getBoolean(path);
    }

    @Override
    public double getDouble(@NotNull String path) throws Exception {
        return resultSet.getDouble(path);
    }

    // re-reads the current row from the database
    @Override
    public void reload() throws Exception {
        // Per JDBC, refreshRow throws SQLException on a forward-only result set or when the cursor
        // is on the insert row.
        resultSet.refreshRow();
    }

    @NotNull
    @Override
    public Timestamp getTimestamp(@NotNull String path) throws Exception {
        return resultSet.getTimestamp(path);
    }

    @Override
    public JsonArray getJsonArray(@NotNull String path) throws Exception {
        String text = getString(path);
        // Unlike getJsonObject, text that parses to a non-array makes getAsJsonArray throw instead
        // of returning null.
        return text == null ? null : JsonParser.parseString(text).getAsJsonArray();
    }

    @Override
    public JsonObject getJsonObject(@NotNull String path) throws Exception {
        String text = getString(path);
        if (text == null) {
            return null;
        }

        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    @Override
    public boolean hasKey(@NotNull String path) {
        try {
            // findColumn throws SQLException for an unknown label, and that exception is the only
            // sign of absence used here.
            resultSet.findColumn(path);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public DataAccessor getSection(@NotNull String path) throws Exception {
        JsonObject jsonObject = getJsonObject(path);
        return jsonObject == null? null : new JsonDataAccessor(jsonObject, source);
    }
}
