// Stand-in for the SkinsRestorer API (net.skinsrestorer.api.PropertyUtils): only what the plug-in calls.
package net.skinsrestorer.api;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.skinsrestorer.api.property.SkinProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PropertyUtils {

    private PropertyUtils() {
    }

    /**
     * Reads textures.SKIN.url from the property's decoded value; null when it has none.
     */
    @Nullable
    public static String getSkinTextureUrl(@NotNull SkinProperty property) {
        String json = new String(Base64.getDecoder().decode(property.getValue()), StandardCharsets.UTF_8);
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonObject textures = root.getAsJsonObject("textures");
        if (textures == null) {
            return null;
        }
        JsonObject skin = textures.getAsJsonObject("SKIN");
        if (skin == null) {
            return null;
        }
        JsonElement url = skin.get("url");
        return url == null || url.isJsonNull() ? null : url.getAsString();
    }
}
