// Stand-in for the Bukkit API (org.bukkit.profile.PlayerTextures): only what the plug-in calls.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    URL getSkin();

    void setSkin(URL skinUrl);
}
