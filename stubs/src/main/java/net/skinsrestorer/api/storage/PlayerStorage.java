// Stand-in for the SkinsRestorer API (net.skinsrestorer.api.storage.PlayerStorage): only what the plug-in calls.
package net.skinsrestorer.api.storage;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.skinsrestorer.api.property.SkinProperty;

import org.jetbrains.annotations.NotNull;

/**
 * Skins chosen by players, and the default skins known by player name.
 */
public class PlayerStorage {
    private final Map<UUID, SkinProperty> playerSkins = new ConcurrentHashMap<>();
    private final Map<String, SkinProperty> defaultSkins = new ConcurrentHashMap<>();

    public void setSkinForPlayer(@NotNull UUID uuid, @NotNull SkinProperty skin) {
        playerSkins.put(uuid, skin);
    }

    public void setDefaultSkin(@NotNull String playerName, @NotNull SkinProperty skin) {
        defaultSkins.put(playerName.toLowerCase(), skin);
    }

    /**
     * The skin the player chose, else the default skin of the player's name, else empty.
     */
    @NotNull
    public Optional<SkinProperty> getSkinForPlayer(@NotNull UUID uuid, @NotNull String playerName) {
        SkinProperty skin = playerSkins.get(uuid);
        if (skin == null) {
            skin = defaultSkins.get(playerName.toLowerCase());
        }
        return Optional.ofNullable(skin);
    }
}
