// Stand-in server: a player profile (id, name, skin texture URL).
package standin.server;

import java.net.URL;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public final class StandinPlayerProfile implements PlayerProfile {
    private final UUID uniqueId;
    private final String name;
    private Textures textures = new Textures();

    public StandinPlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Name and id cannot both be blank");
        }
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerTextures getTextures() {
        return textures;
    }

    @Override
    public void setTextures(PlayerTextures textures) {
        // Only the skin is carried over; Bukkit profile textures also hold a cape and skin model,
        // which this stub does not keep.
        this.textures = new Textures();
        if (textures != null) {
            this.textures.skin = textures.getSkin();
        }
    }

    @Override
    public StandinPlayerProfile clone() {
        StandinPlayerProfile copy = new StandinPlayerProfile(uniqueId, name);
        copy.textures.skin = textures.skin;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandinPlayerProfile other && Objects.equals(uniqueId, other.uniqueId) && Objects.equals(name, other.name)
                && Objects.equals(String.valueOf(textures.skin), String.valueOf(other.textures.skin));
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, name);
    }

    private static final class Textures implements PlayerTextures {
        private URL skin;

        @Override
        public URL getSkin() {
            return skin;
        }

        @Override
        public void setSkin(URL skinUrl) {
            this.skin = skinUrl;
        }
    }
}
