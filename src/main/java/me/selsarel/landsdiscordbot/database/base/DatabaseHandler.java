/*
 * Declares what an SQL store must offer: its config and storage type, a map from short table keys
 * to column definitions, prefixed table names, and pooled connections from a Hikari data source
 * that can be set directly or built by connect.
 */
package me.selsarel.landsdiscordbot.database.base;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import me.selsarel.landsdiscordbot.database.core.DatabaseConfig;
import me.selsarel.landsdiscordbot.database.core.DatabaseConfig.DatabaseType;

import org.jetbrains.annotations.NotNull;

public interface DatabaseHandler {
    @NotNull
    DatabaseConfig getSqlConfig();

    void createTables();

    @NotNull
    DatabaseType getStorageType();
    Map<String, String> getTables();
    @NotNull String getTableName(@NotNull String name);
    Connection getConnection() throws SQLException;
    HikariDataSource getDataSource();
    void setDataSource(@NotNull HikariDataSource dataSource);
    void connect();
}
