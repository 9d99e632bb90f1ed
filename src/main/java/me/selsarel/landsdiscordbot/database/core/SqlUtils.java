/*
 * Static helpers for SQL setup. createDataSource loads the JDBC driver, turns off Hikari's
 * java.util.logging loggers, builds a JDBC URL from the config's type and returns a new pool.
 * Other helpers create, alter and drop tables and print result rows. Table and column text goes
 * into SQL as given, and columnExists strips backticks, so quoted table names from DatabaseConfig
 * work in every helper.
 */
package me.selsarel.landsdiscordbot.database.core;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.selsarel.landsdiscordbot.core.PluginCore;

import org.jetbrains.annotations.NotNull;

public class SqlUtils {

    public static final int MAX_ROWS = 100;

    private SqlUtils() {

    }

    public static void createTable(Statement statement, String tableName, String content) throws SQLException {
        PluginCore.logInfo("Setting up table: " + tableName);
        // IF NOT EXISTS makes repeated setup harmless for an existing table. content must bring
        // its own parentheses, so t with "(id INT)" gives CREATE TABLE IF NOT EXISTS t (id INT);.
        statement.execute("CREATE TABLE IF NOT EXISTS " + tableName + " " + content + ";");
    }

    public static void loadDriver(DatabaseConfig.DatabaseType type) throws ClassNotFoundException {
        // Only the SQLite and MySQL drivers are loaded by class name; PostgreSQL and JSON load
        // nothing here.
        if (type == DatabaseConfig.DatabaseType.SQLITE) {
            Class.forName("org.sqlite.JDBC");
        } else if (type == DatabaseConfig.DatabaseType.MYSQL) {
            Class.forName("com.mysql.jdbc.Driver");
        }
    }

    public static void configureLogging() {
        try {
            // Logger names are built from Hikari's own package so they match its class names even
            // if that package moves. Level.OFF mutes each one.
            String packageName = HikariDataSource.class.getPackageName();
            Logger.getLogger(packageName + ".pool.PoolBase").setLevel(Level.OFF);
            Logger.getLogger(packageName + ".pool.HikariPool").setLevel(java.util.logging.Level.OFF);
            Logger.getLogger(packageName + ".HikariDataSource").setLevel(Level.OFF);
            Logger.getLogger(packageName + ".HikariConfig").setLevel(Level.OFF);
            Logger.getLogger(packageName + ".util.DriverDataSource").setLevel(Level.OFF);
        } catch (Throwable throwable) {
            PluginCore.logError("Failed to configure logging.", throwable);
        }
    }

    public static HikariDataSource createDataSource(@NotNull DatabaseConfig sqlConfig, @NotNull String sqliteFileName) {
        try {
            loadDriver(sqlConfig.type);
        } catch (ClassNotFoundException e) {
        }

        HikariConfig config = new HikariConfig();
        config.setUsername(sqlConfig.username);
        config.setPassword(sqlConfig.password);
        config.setPoolName("ConnectionPool");

        String jdbcUrl;
        configureLogging();

        switch (sqlConfig.type) {
            case SQLITE:
                String path = PluginCore.getInstance().getFolderPath();
                PluginCore.logInfo("Using SQLite: " + path);
                new File(path).mkdirs(); // ensure directory is created

                // The folder path is used as given, e.g. folder data and name lands
                // give jdbc:sqlite:data/lands.db on Unix.
                jdbcUrl = "jdbc:sqlite:" + path + File.separator + sqliteFileName + ".db";
                break;
            case MYSQL:
                PluginCore.logInfo("Connecting to MySQL database...");
                // The url field holds the database name. The driver's default SSL mode is kept, so
                // the connection is encrypted whenever the server offers SSL.
                jdbcUrl = "jdbc:mysql://" + sqlConfig.address + ":" + sqlConfig.port
                    + "/" + sqlConfig.url
                    + "?autoReconnect=true" +
                    "&characterEncoding=utf8";
                break;
            case POSTGRESQL:
                PluginCore.logInfo("Connecting to PostgreSQL database...");
                jdbcUrl = "jdbc:postgresql://" + sqlConfig.address + ":" + sqlConfig.port + "/" + sqlConfig.url;
                break;
            default:
                // JSON has no JDBC URL, so asking for a pool with that type throws.
                throw new IllegalStateException("Unhandled db type: " + sqlConfig.type.toString());
        }

        config.setJdbcUrl(jdbcUrl);

        // Constructing HikariDataSource from a config starts the pool at once, so connection
        // failures are thrown from this line.
        final HikariDataSource dataSource = new HikariDataSource(config);
        configureLogging();
        PluginCore.logInfo("Successfully connected to SQL database.");
        return dataSource;
    }

    public static void printResultSet(ResultSet rs) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        int columnsNumber = rsmd.getColumnCount();

        // Consumes the rows from the cursor's current position to the end, printing value and
        // column name pairs; JDBC column indexes start at 1.
        while (rs.next()) {
            for (int i = 1; i <= columnsNumber; i++) {
                if (i > 1) {
                    System.out.print(",  ");
                }
                String columnValue = rs.getString(i);
                System.out.print(columnValue + " " + rsmd.getColumnName(i));
            }
            System.out.println("");
        }
    }

    public static boolean columnExists(String table, String column, Statement statement) throws SQLException {
        // Only the first word is the name, so the definition "score INT DEFAULT 0" is checked as
        // score.
        column = column.split(" ")[0];
        DatabaseMetaData md = statement.getConnection().getMetaData();

        // Table and column are passed as metadata patterns, so _ or % in them act as wildcards.
        // Any returned row counts as a match.
        ResultSet rs = md.getColumns(statement.getConnection().getCatalog(), null, table.replace("`", ""), column);
        return rs.next();
    }

    public static boolean addColumn(String table, String column, Statement statement) {
        try {
            // Returns false both when the column already exists and when SQL fails, and true only
            // after ALTER TABLE has run.
            if (columnExists(table, column, statement)) {
                return false;
            }

            // column is the full definition, so t with "score INT" gives ALTER TABLE t ADD score
            // INT;.
            statement.executeUpdate("ALTER TABLE " + table + " ADD " + column + ";");
            return true;
        } catch (SQLException ex) {
            PluginCore.logError("Failed to add column to table", ex);
            return false;
        }
    }

    public static void dropTable(String tablename, Statement statement) throws SQLException {
        // There is no IF EXISTS, so dropping a missing table throws SQLException.
        statement.executeUpdate("DROP TABLE " + tablename + ";");
    }
}
