/*
 * Marker subtype of Setting for role settings; adds no members.
 */
package me.selsarel.landsdiscordbot.setting;

public interface RoleSetting extends Setting {
}
