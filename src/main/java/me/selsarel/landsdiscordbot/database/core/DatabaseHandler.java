/*
 * Contract for a pooled database link. It exposes its config, its type and a table-name prefixing
 * helper, hands out JDBC connections from a replaceable HikariCP data source, and supports
 * reconnect and close.
 */
package me.selsarel.landsdiscordbot.database.core;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface DatabaseHandler {

    @NotNull
    DatabaseConfig getConfig();

    void reconnect();

    @NotNull
    DatabaseConfig.DatabaseType getType();

    Map<String, String> getTableColumns();

    @NotNull
    String getPrefixed(@NotNull String name);

    Connection getConnection() throws SQLException;

    HikariDataSource getDataSource();

    void setDataSource(@NotNull HikariDataSource dataSource);

    void close();
}
