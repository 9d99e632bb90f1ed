/*
 * Lists the two database backends, SQLite and MySQL.
 */
package me.selsarel.landsdiscordbot.core.storage;

public enum StorageType {
    SQLITE,
    MYSQL
}
