/*
 * Defines the typed read contract over one record. Each getter takes a key, called a path, and
 * returns that entry as a string, number, boolean, timestamp or Gson JSON value. getSection
 * returns a nested record through the same contract, so callers need not know whether the data
 * sits in JSON or a SQL row. hasKey alone declares no checked exception.
 */
package me.selsarel.landsdiscordbot.database.accessor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.Timestamp;

import org.jetbrains.annotations.NotNull;

public abstract class DataAccessor {

    public abstract String getString(@NotNull String path) throws Exception;

    public abstract int getInt(@NotNull String path) throws Exception;

    public abstract long getLong(@NotNull String path) throws Exception;

    public abstract boolean getBoolean(@NotNull String path) throws Exception;

    public abstract double getDouble(@NotNull String path) throws Exception;

    public abstract Timestamp getTimestamp(@NotNull String path) throws Exception;

    public abstract JsonArray getJsonArray(@NotNull String path) throws Exception;

    public abstract JsonObject getJsonObject(@NotNull String path) throws Exception;

    public abstract boolean hasKey(@NotNull String path);

    public abstract DataAccessor getSection(@NotNull String path) throws Exception;
}
