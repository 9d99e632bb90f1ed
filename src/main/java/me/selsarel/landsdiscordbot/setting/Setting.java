/*
 * Shared accessors for id, bypass, label, type, description and message.
 */
package me.selsarel.landsdiscordbot.setting;

public interface Setting {
    int getId();
    String getBypass();
    String getLabel();
    SettingType getType();
    String getDescription();
    String getMessage();
}
