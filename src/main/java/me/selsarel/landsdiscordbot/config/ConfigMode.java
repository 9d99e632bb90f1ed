/*
 * Selects whether a config file is overwritten with fixed entries (BASIC) or left user-editable
 * (NORMAL).
 */
package me.selsarel.landsdiscordbot.config;

public enum ConfigMode {

    BASIC,
    NORMAL
}
