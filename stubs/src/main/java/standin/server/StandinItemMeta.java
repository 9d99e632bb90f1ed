// Stand-in server: item meta holding real state (name, lore, enchants, flags, model data, persistent data, skull owner).
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.profile.PlayerProfile;

public class StandinItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private StandinPersistentDataContainer data = new StandinPersistentDataContainer();

    public static ItemMeta create(Material material) {
        // Only player heads get a special meta here, while Bukkit's item factory gives
        // type-specific meta for many materials, such as books, potions and banners.
        return material == Material.PLAYER_HEAD ? new Skull() : new StandinItemMeta();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // Only the maximum level is checked; Bukkit's item meta also refuses levels below the
        // enchantment's start level unless the restriction is ignored.
        if (!ignoreLevelRestriction && level > ench.getMaxLevel()) {
            return false;
        }
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags) {
            flags.remove(flag);
        }
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandinItemMeta clone() {
        try {
            StandinItemMeta clone = (StandinItemMeta) super.clone();
            clone.lore = lore == null ? null : new ArrayList<>(lore);
            clone.enchants = new LinkedHashMap<>(enchants);
            clone.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            clone.data = data.copy();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StandinItemMeta other) || o.getClass() != getClass()) {
            return false;
        }
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && Objects.equals(customModelData, other.customModelData) && enchants.equals(other.enchants)
                && flags.equals(other.flags) && data.equals(other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, enchants, flags, data);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + displayName + ", lore=" + lore + ", enchants=" + enchants + ", flags=" + flags + "}";
    }

    /** Meta of a player head: the owner as a player or a profile. */
    public static final class Skull extends StandinItemMeta implements SkullMeta {
        private PlayerProfile profile;

        @Override
        public PlayerProfile getOwnerProfile() {
            return profile == null ? null : profile.clone();
        }

        @Override
        public void setOwnerProfile(PlayerProfile profile) {
            this.profile = profile == null ? null : profile.clone();
        }

        @Override
        public Skull clone() {
            Skull clone = (Skull) super.clone();
            clone.profile = profile == null ? null : profile.clone();
            return clone;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && Objects.equals(profile, ((Skull) o).profile);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), profile);
        }
    }
}
