// Stand-in for the Bukkit API (org.bukkit.Sound): only the sounds the plug-in names or looks up.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_VILLAGER_NO
}
