/*
 * Chooses MySQL upsert syntax: a row whose id already exists gets its name, trusted, objects and
 * def replaced, while its player column keeps the stored value.
 */
package me.selsarel.landsdiscordbot.database.impl;

import com.zaxxer.hikari.HikariDataSource;

import me.selsarel.landsdiscordbot.database.core.DatabaseConfig;
import me.selsarel.landsdiscordbot.database.core.DatabaseConfig.DatabaseType;

import org.jetbrains.annotations.NotNull;

public class MysqlDatabase extends AbstractSqlDatabase {
    public MysqlDatabase(@NotNull HikariDataSource dataSource, @NotNull DatabaseConfig sqlConfig) {
        // VALUES(col) refers to the value this INSERT tried to write for that column.
        super(dataSource, sqlConfig, "INSERT INTO {0} (id, player, name, trusted, objects, def) VALUES(?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE name = VALUES(name), trusted = VALUES(trusted),objects = VALUES(objects), def = VALUES(def);");
    }

    @Override
    public @NotNull DatabaseType getStorageType() {
        return DatabaseType.MYSQL;
    }
}
