/*
 * The two categories a Setting reports through getType.
 */
package me.selsarel.landsdiscordbot.setting;

public enum SettingType {
    ACTION, MANAGEMENT
}
