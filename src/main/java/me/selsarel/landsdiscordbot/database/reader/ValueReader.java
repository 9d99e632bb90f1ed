/*
 * Describes how to load one kind of value from a data accessor and how to fill an existing
 * instance from JSON. load may return null, and each reader gives a cache time and a non-null
 * name.
 */
package me.selsarel.landsdiscordbot.database.reader;

import me.selsarel.landsdiscordbot.database.accessor.BaseDataAccessor;
import me.selsarel.landsdiscordbot.database.accessor.JsonDataAccessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ValueReader<T> {

    public abstract void populate(@NotNull T t, @NotNull JsonDataAccessor json);

    @Nullable
    public abstract T load(@NotNull BaseDataAccessor accessor) throws Exception;

    public abstract long getCacheTime();

    @NotNull
    public abstract String getName();
}
