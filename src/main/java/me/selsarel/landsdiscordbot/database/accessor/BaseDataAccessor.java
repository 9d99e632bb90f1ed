/*
 * Base for accessors that records which kind of store, Redis or database, the data came from and
 * holds an optional map of extra values by key. Each subclass supplies reload.
 */
package me.selsarel.landsdiscordbot.database.accessor;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class BaseDataAccessor extends DataAccessor {

    private final Map<String, Object> values;
    protected final DataSourceType source;

    protected BaseDataAccessor(DataSourceType source) {
        this(source, Collections.emptyMap());
    }

    protected BaseDataAccessor(DataSourceType source, Map<String, Object> values) {
        this.source = source;
        this.values = values;
    }

    @SuppressWarnings({"unchecked"})
    public final <T> T getValue(@NotNull String key) {
        // The cast is unchecked, so a wrong T fails at the caller's assignment rather than here.
        // An absent key returns null.
        return (T) values.get(key);
    }

    public final DataSourceType getSource() {
        return source;
    }

    public abstract void reload() throws Exception;

    public enum DataSourceType {
        REDIS, DATABASE
    }
}
