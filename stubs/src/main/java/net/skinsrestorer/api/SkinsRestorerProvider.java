// Stand-in for the SkinsRestorer API (net.skinsrestorer.api.SkinsRestorerProvider): only what the plug-in calls.
package net.skinsrestorer.api;

import org.jetbrains.annotations.NotNull;

/**
 * Static access to the SkinsRestorer instance once it is loaded.
 */
public final class SkinsRestorerProvider {
    private static SkinsRestorer instance;

    private SkinsRestorerProvider() {
    }

    /**
     * @throws IllegalStateException when SkinsRestorer is not loaded
     */
    @NotNull
    public static SkinsRestorer get() {
        SkinsRestorer skinsRestorer = instance;
        if (skinsRestorer == null) {
            throw new IllegalStateException("SkinsRestorer is not loaded");
        }
        return skinsRestorer;
    }

    public static void setApi(@NotNull SkinsRestorer skinsRestorer) {
        instance = skinsRestorer;
    }
}
