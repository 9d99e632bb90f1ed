// Stand-in for the Bukkit API (org.bukkit.profile.PlayerProfile): only what the plug-in calls.
package org.bukkit.profile;

public interface PlayerProfile extends Cloneable {
    String getName();

    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);

    PlayerProfile clone();
}
