/*
 * Backs a player cache with an SQL pool: connect builds the Hikari data source from the config and
 * creates the tables, and createStorage then hands that same source and config to a SQLite or
 * MySQL group store chosen by getStorageType. Table definitions, the storage type and
 * setDataSource come from subclasses. The data source is only assigned in connect, so connect must
 * run before getConnection, createStorage or close.
 */
package me.selsarel.landsdiscordbot.database.base;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;

import me.selsarel.landsdiscordbot.database.core.DatabaseConfig;
import me.selsarel.landsdiscordbot.database.core.DatabaseConfig.DatabaseType;
import me.selsarel.landsdiscordbot.database.core.SqlUtils;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.database.impl.AsyncGroupStorage;
import me.selsarel.landsdiscordbot.database.impl.MysqlDatabase;
import me.selsarel.landsdiscordbot.database.impl.SqliteDatabase;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public abstract class HikariDatabase extends PlayerCacheManager implements DatabaseHandler {
    private final DatabaseConfig sqlConfig;
    private HikariDataSource dataSource;

    public HikariDatabase(@NotNull Plugin plugin, DatabaseConfig sqlConfig) {
        super(plugin);
        this.sqlConfig = sqlConfig;
    }

    @Override
    @NotNull
    public final DatabaseConfig getSqlConfig() {
        // Throws a NullPointerException with this message when the constructor was given a null
        // config.
        return Objects.requireNonNull(sqlConfig, "not initialized yet");
    }

    @Override
    protected AsyncGroupStorage createStorage() {
        // Any type other than SQLITE gets the MySQL store; that store's constructor creates its
        // own tables straight away with this data source.
        return getStorageType() == DatabaseType.SQLITE ? new SqliteDatabase(getDataSource(), getSqlConfig()) : new MysqlDatabase(getDataSource(), getSqlConfig());
    }

    @Override
    public void createTables() {
        try (Connection connection = getConnection()) {
            Map<String, String> map = getTables();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // A key "collections" with prefix "lands" becomes "lands_collections"; because the
                // catch sits outside the loop, one failing statement skips the remaining tables.
                connection.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS " + getTableName(entry.getKey()) + " " + entry.getValue() + ";");
            }
        } catch (SQLException ex) {
            CorePlugin.logError("Failed to setup SQL tables.", ex);
        }
    }

    @Override
    public final void close() {
        dataSource.close();
    }

    @Override
    public HikariDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public final @NotNull
    String getTableName(@NotNull String name) {
        return sqlConfig.tablePrefix + "_" + name;
    }

    @Override
    public final void connect() {
        this.dataSource = SqlUtils.createDataSource(sqlConfig, "database");
        createTables();
    }

    @Override
    public final Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }
}
