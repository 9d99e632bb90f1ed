/*
 * Stores trust groups in a single prefixed "collections" table, one row per group keyed by id,
 * with members and objects kept as JSON text. The subclass supplies an upsert template, and the
 * constructor creates the table at once using the data source it is given. Reads and writes each
 * borrow a pooled connection, and every failure is logged and swallowed, so callers get an empty
 * or partial result, -1 or nothing instead of an exception.
 */
package me.selsarel.landsdiscordbot.database.impl;

import com.google.gson.JsonParser;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.selsarel.landsdiscordbot.database.core.DatabaseConfig;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.database.base.DatabaseHandler;
import me.selsarel.landsdiscordbot.region.Region2;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.core.service.menu.item.MenuItemAction;
import me.selsarel.landsdiscordbot.util.DatabaseUtils;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractSqlDatabase extends AsyncGroupStorage implements DatabaseHandler {
    @NotNull
    private final DatabaseConfig sqlConfig;
    @NotNull
    private final String upsertSql;
    @NotNull
    private HikariDataSource dataSource;

    public AbstractSqlDatabase(@NotNull HikariDataSource dataSource, @NotNull DatabaseConfig sqlConfig, @NotNull String upsertSql) {
        this.dataSource = dataSource;
        this.sqlConfig = sqlConfig;
        this.upsertSql = upsertSql;
        // Runs during construction, so the data source must already be open and getTables must not
        // depend on subclass fields.
        createTables();
    }

    @Override
    public @NotNull DatabaseConfig getSqlConfig() {
        return sqlConfig;
    }

    @Override
    public void createTables() {
        try (Connection connection = getConnection()) {
            Map<String, String> map = getTables();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                connection.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS " + getTableName(entry.getKey()) + " " + entry.getValue() + ";");
            }
        } catch (SQLException ex) {
            CorePlugin.logError("Failed to setup SQL tables.", ex);
        }
    }

    @Override
    public Map<String, String> getTables() {
        final Map<String, String> map = new HashMap<>();
        // The def flag column is not declared here; loadGroups adds it to existing tables.
        map.put("collections", "(id INT UNSIGNED NOT NULL, player VARCHAR(36) NOT NULL, name VARCHAR(32) NOT NULL, trusted TEXT NOT NULL, " +
                "objects TEXT NOT NULL, PRIMARY KEY(id))");
        return map;
    }

    @Override
    public @NotNull String getTableName(@NotNull String name) {
        return sqlConfig.tablePrefix + "_" + name;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    @Override
    public @NotNull HikariDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public void setDataSource(@NotNull HikariDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Nothing to do here: the data source arrives ready-made through the constructor.
     */
    @Override
    public void connect() {
    }

    @Override
    protected void deleteGroup(long id) {
        try (Connection connection = getConnection()) {
            // The id is a long, so concatenation yields only a numeric literal.
            connection.createStatement().executeUpdate("DELETE FROM " + this.getTableName("collections") + " WHERE id = " + id + ";");
        } catch (Throwable e) {
            CorePlugin.logError("Failed to delete group from db: " + id, e);
        }
    }

    @Override
    protected long getHighestId() {
        try (Connection connection = getConnection()) {
            // Passes the prefix and "_collections" separately; together they name the same table
            // as getTableName("collections"). Returns -1 on any failure, which loadAll treats as
            // fatal.
            return DatabaseUtils.getHighestId(connection, sqlConfig.tablePrefix, "_collections");
        } catch (Throwable e) {
            CorePlugin.logError("Failed to get highest id from db", e);
            return -1L;
        }
    }

    @Override
    protected void saveGroup(@NotNull TrustGroup group) {
        try (Connection connection = getConnection()) {
            // With prefix "lands" the "{0}" in the template becomes "lands_collections".
            PreparedStatement prep = connection.prepareStatement(this.upsertSql.replace("{0}", this.getTableName("collections")));
            prep.setLong(1, group.id);
            prep.setString(2, group.getOwnerId().toString());
            // The name goes through translateColors on save and TextUtil.translate on load.
            prep.setString(3, TextUtil.translateColors(group.getName()));
            prep.setString(4, group.toJson().toString());
            // Written as a JSON array whose string entries loadGroups looks up in the roles map.
            prep.setString(5, group.protectablesToJson().toString());
            prep.setBoolean(6, group.isDefault());
            prep.executeUpdate();
        } catch (Throwable e) {
            CorePlugin.logError("Failed to save group to db: " + group.toString(), e);
        }
    }

    @Override
    public @NotNull Collection<TrustGroup> loadGroups() {
        Collection<TrustGroup> groups = new ArrayList<>();

        try (Connection connection = getConnection()) {
            String table = getTableName("collections");
            // Runs before the SELECT so that tables created without def can still be read with
            // getBoolean("def").
            DatabaseUtils.addColumnIfMissing(table, "def BIT", connection.createStatement());
            Map<String, ? extends MenuItemAction> groupDataEntityMap = CorePlugin.getInstance().getRegionApi().getRoles();
            ResultSet resultSet = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, sqlConfig.concurrency).executeQuery("SELECT * FROM " + table + ";");
            while (resultSet.next()) {
                List<MenuItemAction> objects = new ArrayList<>();
                JsonParser.parseString(resultSet.getString("objects")).getAsJsonArray().forEach(e -> {
                    MenuItemAction protectable = groupDataEntityMap.get(e.getAsString());
                    // Entries whose key has no matching role are left out of the loaded group.
                    if (protectable == null) return;
                    objects.add(protectable);
                });

                // A malformed player UUID or JSON throws here; the outer catch then ends the whole
                // loop, so groups after the bad row are not loaded.
                groups.add(new TrustGroup(resultSet.getLong("id"), UUID.fromString(resultSet.getString("player")),
                    Region2.parseMembers(JsonParser.parseString(resultSet.getString("trusted")).getAsJsonArray()), TextUtil.translate(resultSet.getString("name")), objects,
                    resultSet.getBoolean("def")));
            }
        } catch (Throwable e) {
            CorePlugin.logError("Failed to get groups from db", e);
        }

        return groups;
    }
}
