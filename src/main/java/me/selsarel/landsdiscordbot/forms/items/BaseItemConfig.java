/*
 * Describes a configured GUI item and turns it into Bukkit ItemStacks: its material or head
 * texture, lore, amount, glow, enchantments, model data and flags. The constructor resolves the
 * material string once into a template stack with its meta already applied. buildItem later clones
 * that template, or a caller's stack for configs that inherit, and writes in the name and lore
 * with placeholder values filled in.
 */
package me.selsarel.landsdiscordbot.forms.items;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.actor.PlayerActor;
import me.selsarel.landsdiscordbot.item.ItemUtils;
import me.selsarel.landsdiscordbot.gui.menu.EnchantmentData;
import me.selsarel.landsdiscordbot.core.gui.menu.files.BedrockGui;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.framework.gui.element.type.ItemType;
import me.selsarel.landsdiscordbot.util.MaterialUtils;

import net.md_5.bungee.api.ChatColor;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseItemConfig extends GuiValue {
    public final List<String> lore;
    public final boolean enchanted;
    public final int amount;
    @Nullable
    public final Integer modelData;
    @NotNull
    protected final String materialString;
    /**
     * Template built once in the constructor. buildItem clones it instead of changing it, and
     * getDisplayName falls back to its material type.
     */
    @NotNull
    public ItemStack itemStack;
    /**
     * Used as applyMeta's flags argument at construction. In buildItem, when allowFlags is false
     * and this is true, every item flag is removed from the cloned template.
     */
    protected boolean hideAttributes;
    protected final Collection<EnchantmentData> enchantments;
    protected final boolean skin;

    /**
     * True only when the string is not marked as a skin, is at least 30 characters long and the
     * server minor version is above 6. A minor version of exactly 6 gives false.
     */
    public final boolean canUseSkinTexture() {
        return !skin && materialString.length() >= 30 && CorePlugin.getInstance().getVersionAdapter().getVersion().getMinor() > 6;
    }

    public BaseItemConfig(@NotNull ItemType itemType, String id, @NotNull String materialString, @NotNull String name,
                          @NotNull List<String> lore, boolean containsPAPI, boolean enchanted, int amount, @Nullable Integer modelData,
                          boolean enabled, @Nullable Map<String, Object> data, @Nullable Consumer<Player> commandAction,
                          boolean inheritsItemStack, Object[] setSound, Collection<EnchantmentData> enchantments,
                          boolean hideAttributes, boolean isSkin) {
        super(itemType, id, name, containsPAPI, enabled, data, commandAction, inheritsItemStack, setSound);
        this.skin = isSkin;
        this.hideAttributes = hideAttributes;
        this.enchanted = enchanted;
        this.amount = amount;
        this.modelData = modelData;
        this.lore = lore;
        this.materialString = materialString;
        this.enchantments = enchantments;

        // material strings of 30 or more characters are treated as head textures
        if (!inheritsItemStack && materialString.length() < 30) {
            Material material = MaterialUtils.parseMaterial(materialString, true, materialString);

            // An unknown material or air disables the item and leaves a stone stack. The early
            // return skips applyMeta, so that stack gets no glow, enchantments or flags.
            if (material == null || material.isAir()) {
                this.enabled = false;
                this.itemStack = new ItemStack(Material.STONE);
                return;
            }
        }

        if (inheritsItemStack) {
            this.itemStack = new ItemStack(Material.STONE);
        } else if (materialString.length() < 30) {
            this.itemStack = new ItemStack(Objects.requireNonNull(MaterialUtils.parseMaterial(materialString, true, materialString)));
        } else if (isSkin) {
            this.itemStack = ItemUtils.materialOrSkull(materialString);
        } else {
            CorePlugin.logWarning("[GUI] Invalid head texture for item: " + id + " YOU NEED TO FIX YOUR GUI LOCALE FILE: https://wiki.example/plugin-framework/New-Head-Textures");
            this.itemStack = new ItemStack(Material.PLAYER_HEAD);
        }

        // With hideAttributes true the template gets every item flag. With it false, only
        // HIDE_ENCHANTS is added, and only for enchanted items.
        this.itemStack.setItemMeta(applyMeta(itemStack, hideAttributes));
    }

    /**
     * With no inject lines, the placeholder in every lore line becomes the player's translation of
     * "value.none". Otherwise only the first line holding the placeholder is replaced by the
     * inject lines, and text after the placeholder is dropped. The first new line keeps the raw
     * prefix, and later lines are indented to the placeholder's column in the color-stripped line.
     * Example: "§7Members: %m%" with [Alice, Bob] gives "§7Members: Alice", then nine spaces and
     * "Bob".
     */
    public static void replaceLoreVariables(PlayerActor playerData, List<String> lore, String placeholder,
                                            @Nullable List<String> inject) {
        if (inject == null || inject.isEmpty()) {
            if (!lore.isEmpty()) {
                lore.replaceAll(text -> StringUtils.replace(text, placeholder, BedrockGui.forPlayer(playerData).translate("value.none")));
            }

            return;
        }

        for (int i = 0; i < lore.size(); i++) {
            String line = lore.get(i);
            int index = line.indexOf(placeholder);

            if (index != -1) {
                List<String> vv = new ArrayList<>();
                String whiteSpaces = line.substring(0, index);
                lore.remove(i);

                vv.add(whiteSpaces + inject.get(0));
                whiteSpaces = StringUtils.repeat(" ", ChatColor.stripColor(line).indexOf(placeholder));

                for (int in = 1; in < inject.size(); in++) {
                    vv.add(whiteSpaces + inject.get(in));
                }

                lore.addAll(i, vv);
                break;
            }
        }
    }

    public ItemStack build(@Nullable ItemStack itemStack, @Nullable String[] placeholders, String[] values,
                           @Nullable String loreVar, @Nullable List<String> loreVariables) {
        return buildItem(itemStack, placeholders, values, loreVar, loreVariables, true);
    }

    public ItemStack buildItem(@Nullable ItemStack itemStack, @Nullable String[] placeholders, String[] values,
                               @Nullable String loreVar, @Nullable List<String> loreVariables, boolean allowFlags) {
        ItemMeta itemMeta;
        // The caller's stack is used only when it is non-null and this config inherits. It is
        // cloned so the caller's copy is untouched, and it keeps its own amount. Glow,
        // enchantments, model data and flags are applied to the clone again.
        if (itemStack != null && inheritsItemStack) {
            itemStack = itemStack.clone();
            itemMeta = applyMeta(itemStack, allowFlags);
        } else {
            itemStack = this.itemStack.clone();
            itemStack.setAmount(amount);

            itemMeta = itemStack.getItemMeta();
            // The template already carries its flags from construction. When flags are not allowed
            // and attributes were hidden, all of them are cleared from this clone, HIDE_ENCHANTS
            // included.
            if (itemMeta != null && !allowFlags && hideAttributes) {
                itemMeta.removeItemFlags(ItemFlag.values());
            }
        }

        if (itemMeta != null) {
            List<String> lore;

            // StringUtils.replaceEach matches placeholders and values by index and rejects arrays
            // of different lengths.
            if (placeholders != null) {
                if (!displayName.isEmpty()) {
                    itemMeta.setDisplayName(StringUtils.replaceEach(displayName, placeholders, values));
                }

                lore = new ArrayList<>();

                for (String line : this.lore) {
                    lore.add(StringUtils.replaceEach(line, placeholders, values));
                }
            } else {
                if (!displayName.isEmpty()) {
                    itemMeta.setDisplayName(displayName);
                }

                lore = this.lore;
            }

            if (loreVar != null) {
                // Without placeholders, lore still points at the template list, so it is copied
                // here before replaceLoreVariables changes it.
                if (placeholders == null) {
                    lore = new ArrayList<>(this.lore);
                }

                replaceLoreVariables(null, lore, loreVar, loreVariables);
            }

            if (!lore.isEmpty()) {
                itemMeta.setLore(lore);
            }

            itemStack.setItemMeta(itemMeta);
        }

        return itemStack;
    }

    @Nullable
    private ItemMeta applyMeta(ItemStack itemStack, boolean flags) {
        ItemMeta itemMeta = itemStack.getItemMeta();

        if (itemMeta != null) {
            if (enchanted) {
                ItemUtils.addGlow(itemMeta);

                if (!flags) {
                    ItemUtils.addAllFlags(itemMeta, ItemFlag.HIDE_ENCHANTS);
                }
            }

            enchantments.forEach(enchantmentData -> itemMeta.addEnchant(enchantmentData.enchantment, enchantmentData.level, true));

            if (modelData != null && !itemMeta.hasCustomModelData()) {
                itemMeta.setCustomModelData(modelData);
            }

            if (flags) {
                ItemUtils.addAllFlags(itemMeta, ItemFlag.values());
            }
        }

        return itemMeta;
    }

    @Override
    public final String getDisplayName() {
        // Example: a DIAMOND_SWORD stack with an empty name gives "DIAMOND SWORD". capitalize only
        // touches the first character, which is already upper case.
        return displayName.isEmpty() ? StringUtils.capitalize(itemStack.getType().toString().replace("_", " ")) : displayName;
    }
}
