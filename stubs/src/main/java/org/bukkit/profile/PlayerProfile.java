// Stand-in for the Bukkit API (org.bukkit.profile.PlayerProfile): only what the plug-in calls.
package org.bukkit.profile;

import java.util.UUID;

public interface PlayerProfile extends Cloneable {
    UUID getUniqueId();

    String getName();

    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);

    PlayerProfile clone();
}
