/*
 * Chooses SQLite upsert syntax: on a conflict on id the existing row takes the new name, trusted,
 * objects and def, and its player column is left unchanged.
 */
package me.selsarel.landsdiscordbot.database.impl;

import com.zaxxer.hikari.HikariDataSource;

import me.selsarel.landsdiscordbot.database.core.DatabaseConfig;
import me.selsarel.landsdiscordbot.database.core.DatabaseConfig.DatabaseType;

import org.jetbrains.annotations.NotNull;

public class SqliteDatabase extends AbstractSqlDatabase {
    public SqliteDatabase(@NotNull HikariDataSource dataSource, @NotNull DatabaseConfig sqlConfig) {
        // excluded.col names the value from the row that failed to insert.
        super(dataSource, sqlConfig, "INSERT INTO {0} (id, player, name, trusted, objects, def) VALUES(?, ?, ?, ?, ?, ?) ON CONFLICT(id) DO UPDATE SET name = excluded.name, trusted = excluded.trusted,objects = excluded.objects, def = excluded.def;");
    }

    @Override
    public @NotNull DatabaseType getStorageType() {
        return DatabaseType.SQLITE;
    }
}
