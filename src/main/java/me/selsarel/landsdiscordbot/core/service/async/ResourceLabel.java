package me.selsarel.landsdiscordbot.core.service.async;

import org.jetbrains.annotations.NotNull;

/**
 * Marks a generic object with a key and a display name.
 */
public interface ResourceLabel {
    /**
     * Get the key for this object.
     *
     * @return Key
     */
    @NotNull
    String getKey();

    /**
     * Get the display name of this object.
     *
     * @return Display name
     */
    @NotNull
    String getDisplayName();
}
