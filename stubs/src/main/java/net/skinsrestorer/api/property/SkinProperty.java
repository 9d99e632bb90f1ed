// Stand-in for the SkinsRestorer API (net.skinsrestorer.api.property.SkinProperty): only what the plug-in calls.
package net.skinsrestorer.api.property;

import org.jetbrains.annotations.NotNull;

/**
 * A skin as a Base64 textures value and its signature.
 */
public final class SkinProperty {
    private final String value;
    private final String signature;

    private SkinProperty(@NotNull String value, @NotNull String signature) {
        this.value = value;
        this.signature = signature;
    }

    @NotNull
    public static SkinProperty of(@NotNull String value, @NotNull String signature) {
        return new SkinProperty(value, signature);
    }

    @NotNull
    public String getValue() {
        return value;
    }

    @NotNull
    public String getSignature() {
        return signature;
    }
}
