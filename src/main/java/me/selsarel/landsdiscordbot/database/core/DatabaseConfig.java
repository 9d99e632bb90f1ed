/*
 * Holds connection settings for one database, plus two values derived once in the constructor: the
 * result set concurrency mode and the identifier quote character. quote and quotePrefixed wrap
 * names in that character. The nested type enum also formats timestamps for SQL text.
 */
package me.selsarel.landsdiscordbot.database.core;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class DatabaseConfig {

    public final DatabaseType type;
    public final String address;
    public final String port;
    public final String url;
    public final String username;
    public final String password;
    public final String tablePrefix;
    public final int concurrency;
    public final String identifierQuote;

    public DatabaseConfig(DatabaseType type, String address, String port, String url, String username, String password, String prefix) {
        this.type = type;
        this.address = address;
        this.port = port;
        this.url = url;
        this.username = username;
        this.password = password;
        // Spaces are stripped from the prefix, so "lands " becomes "lands". A null prefix throws
        // NullPointerException.
        this.tablePrefix = prefix.replace(" ", "");
        // SQLite result sets are read-only.
        this.concurrency = type == DatabaseType.SQLITE ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE;
        // PostgreSQL gets double quotes; every other type, including SQLite and JSON, gets
        // backticks.
        this.identifierQuote = type != DatabaseType.POSTGRESQL ? "`" : "\"";
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, address, port, url, username, password, tablePrefix);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DatabaseConfig)) {
            return false;
        }

        DatabaseConfig config = (DatabaseConfig) obj;
        return config.type == type
                && config.address.equalsIgnoreCase(address)
                && config.port.equalsIgnoreCase(port)
                && config.url.equalsIgnoreCase(url)
                && config.username.equalsIgnoreCase(username)
                && config.password.equalsIgnoreCase(password)
                && config.tablePrefix.equalsIgnoreCase(tablePrefix);
    }

    public enum DatabaseType {
        SQLITE, MYSQL, POSTGRESQL, JSON;

        @NotNull
        public String formatTimestamp(Timestamp timestamp) {
            // SQLite gets epoch milliseconds, so a timestamp of 1000 ms becomes "1000". Other
            // types use Timestamp.toString, in yyyy-mm-dd hh:mm:ss.fffffffff form.
            return this == SQLITE ? String.valueOf(timestamp.getTime()) : timestamp.toString();
        }
    }

    public String quote(String name) {
        return identifierQuote + name + identifierQuote;
    }

    public String quotePrefixed(String name) {
        // The prefix goes inside the quotes, so prefix lands_ and name users give `lands_users`
        // for MySQL.
        return identifierQuote + tablePrefix + name + identifierQuote;
    }
}
