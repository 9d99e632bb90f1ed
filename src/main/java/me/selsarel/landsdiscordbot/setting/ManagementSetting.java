/*
 * Marker subtype of Setting for management settings; adds no members.
 */
package me.selsarel.landsdiscordbot.setting;

public interface ManagementSetting extends Setting {

}
