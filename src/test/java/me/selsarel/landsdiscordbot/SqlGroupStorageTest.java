/*
 * Checks that trust groups survive a round trip through SQL storage, on SQLite and, when a server
 * answers on port 3306, on MySQL/MariaDB. One server is shared by both tests: it is started before
 * them and closed after them. storesGroups saves a group, renames it, adds a second group and
 * deletes it. It then reloads through a new database object on the same pool and checks the single
 * remaining group and its fields. It also checks that loadAll moves the id counter past the stored
 * id and registers the owner's default group.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zaxxer.hikari.HikariDataSource;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Collection;
import java.util.UUID;

import me.selsarel.landsdiscordbot.core.region.group.GroupRegistry;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.core.service.menu.Role2;
import me.selsarel.landsdiscordbot.database.core.DatabaseConfig;
import me.selsarel.landsdiscordbot.database.core.DatabaseConfig.DatabaseType;
import me.selsarel.landsdiscordbot.database.core.SqlUtils;
import me.selsarel.landsdiscordbot.database.impl.AbstractSqlDatabase;
import me.selsarel.landsdiscordbot.database.impl.MysqlDatabase;
import me.selsarel.landsdiscordbot.database.impl.SqliteDatabase;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Trust groups stored in SQL: SQLite in the plug-in's folder, and MySQL/MariaDB on 127.0.0.1:3306 (database test,
 * user root without password) when one answers there.
 */
class SqlGroupStorageTest {
    private static TestServer test;

    @BeforeAll
    static void start() throws Exception {
        test = TestServer.start(Files.createTempDirectory("sql-groups"));
    }

    @AfterAll
    static void stop() {
        test.close();
    }

    /**
     * Any type other than SQLITE gets a MysqlDatabase.
     */
    private static AbstractSqlDatabase open(DatabaseConfig config, HikariDataSource dataSource) {
        return config.type == DatabaseType.SQLITE ? new SqliteDatabase(dataSource, config) : new MysqlDatabase(dataSource, config);
    }

    /** Saves, renames, deletes and reloads groups as the storage does across a restart. */
    private static void storesGroups(DatabaseConfig config) throws Exception {
        try (HikariDataSource dataSource = SqlUtils.createDataSource(config, "groups")) {
            AbstractSqlDatabase db = open(config, dataSource);
            db.loadAll();
            UUID owner = UUID.randomUUID();
            UUID member = UUID.randomUUID();
            TrustGroup group = new TrustGroup("Builders", owner, true);
            group.trustPlayer(member);
            group.setRole(member, Role2.ADMIN);
            // Each join waits for the asynchronous write, so the writes happen in order and the
            // reload sees all of them.
            db.saveAsync(group).join();
            group.setName("&aMasons");
            // Saving again after the rename must update the same group: the reload finds one
            // group, carrying the new name.
            db.saveAsync(group).join();
            TrustGroup guests = new TrustGroup("Guests", owner, false);
            db.saveAsync(guests).join();
            // guests is removed by id, so only the renamed default group should remain.
            db.deleteAsync(guests.id).join();

            // A fresh database object on the same data source makes the groups come from storage
            // rather than from db's state.
            Collection<TrustGroup> loaded = open(config, dataSource).loadGroups();
            assertEquals(1, loaded.size(), test.console());
            TrustGroup back = loaded.iterator().next();
            assertEquals(group.id, back.id);
            assertEquals(owner, back.getOwnerId());
            assertEquals(group.getName(), back.getName());
            assertTrue(back.isDefault());
            assertEquals(Role2.ADMIN, back.getRole(member));

            // With the counter reset to 1, loadAll must raise it to one past the stored id; a
            // stored id of 5, for example, gives 6.
            TrustGroup.idCounter.set(1);
            open(config, dataSource).loadAll();
            assertEquals(group.id + 1, TrustGroup.idCounter.get());
            // After loadAll the owner's default group resolves to the group saved above.
            assertEquals(group.id, GroupRegistry.getDefaultGroup(owner).id);
        }
    }

    @Test
    void sqliteStoresGroupsInThePluginFolder() throws Exception {
        // Only the last argument, the table prefix, is given; the connection fields stay empty for
        // SQLite.
        storesGroups(new DatabaseConfig(DatabaseType.SQLITE, "", "", "", "", "", "ldb"));
        // The file name follows the name "groups" given to createDataSource in storesGroups.
        Path file = test.server.getPlugin().getDataFolder().toPath().resolve("groups.db");
        assertTrue(Files.size(file) > 0, test.console());
    }

    @Test
    void mysqlStoresGroups() throws Exception {
        boolean reachable;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 3306), 1000);
            reachable = true;
        } catch (Exception e) {
            reachable = false;
        }
        assumeTrue(reachable, "no MySQL/MariaDB on 127.0.0.1:3306");

        // A prefix from the hex of nanoTime gives each run its own tables on the shared test
        // database.
        String prefix = "ldb" + Long.toHexString(System.nanoTime());
        DatabaseConfig config = new DatabaseConfig(DatabaseType.MYSQL, "127.0.0.1", "3306", "test", "root", "", prefix);
        try {
            storesGroups(config);
        } finally {
            // storesGroups has already closed its pool, so cleanup opens its own; being in
            // finally, it drops the table even when an assertion fails.
            try (HikariDataSource dataSource = SqlUtils.createDataSource(config, "groups"); Connection c = dataSource.getConnection()) {
                SqlUtils.dropTable(prefix + "_collections", c.createStatement());
            }
        }
    }
}
