package me.selsarel.landsdiscordbot.item;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Item stack helpers: heads with skin textures, glow, flags, lore wrapping and giving items.
 */
public final class ItemUtils {
    /**
     * Prefix for a bare texture hash.
     */
    private static final String TEXTURE_URL = "https://textures.minecraft.net/texture/";

    private ItemUtils() {
    }

    /**
     * A stack of the named material, or a player head wearing the given skin when the value is no
     * material. The skin may be a texture URL, a texture hash or a base64 textures value.
     */
    @NotNull
    public static ItemStack materialOrSkull(@NotNull String value) {
        // Names such as "diamond" or "minecraft:diamond" match; everything else is treated as a
        // skin.
        Material material = Material.matchMaterial(value);

        if (material != null) {
            return new ItemStack(material);
        }

        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        // Without SkullMeta the head is returned with no skin set.
        if (meta instanceof SkullMeta) {
            CorePlugin.getPlatform().setSkinUrl((SkullMeta) meta, toTextureUrl(value));
            head.setItemMeta(meta);
        }

        return head;
    }

    /**
     * Turns a texture into its URL: URLs are kept, a base64 textures value is decoded and any
     * other text is taken as the texture hash.
     */
    @NotNull
    public static String toTextureUrl(@NotNull String texture) {
        // URLs are returned without a decode attempt.
        if (texture.startsWith("http://") || texture.startsWith("https://")) {
            return texture;
        }

        try {
            // A hash also uses base64 letters and may decode. It then fails as JSON or on a
            // missing key and ends in the catch.
            String json = new String(Base64.getDecoder().decode(texture), StandardCharsets.UTF_8);
            JsonObject textures = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures");
            return textures.getAsJsonObject("SKIN").get("url").getAsString();
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException | NullPointerException ignored) {
            // not a base64 textures value
        }

        return TEXTURE_URL + texture;
    }

    /**
     * Makes the item glint. The enchantment stays visible unless HIDE_ENCHANTS is added.
     */
    public static void addGlow(@NotNull ItemMeta meta) {
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
    }

    public static void addAllFlags(@NotNull ItemMeta meta, @NotNull ItemFlag... flags) {
        meta.addItemFlags(flags);
    }

    /**
     * Translates color codes and wraps every line to at most maxLength visible characters. A
     * wrapped line continues with the colors the line before ended with.
     */
    @NotNull
    public static List<String> wrapLore(@NotNull Collection<String> lore, int maxLength) {
        List<String> wrapped = new ArrayList<>();

        for (String line : lore) {
            wrapped.addAll(wrapLore(line, maxLength));
        }

        return wrapped;
    }

    /**
     * Same as for a list; line breaks in the text start a new line.
     */
    @NotNull
    public static List<String> wrapLore(@NotNull String text, int maxLength) {
        List<String> lines = new ArrayList<>();

        // The -1 limit keeps empty parts, so "a\n" yields "a" and an empty line.
        for (String part : TextUtil.translate(text).split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            int visible = 0;
            boolean first = true;

            // Words are kept whole; spaces are counted as visible characters.
            for (String word : part.split(" ", -1)) {
                int length = ChatColor.stripColor(word).length();

                // visible > 0 leaves a single overlong word on its own line unsplit. For example,
                // maxLength 10 breaks "hello world" since 5 + 1 + 5 = 11.
                if (!first && visible > 0 && visible + 1 + length > maxLength) {
                    String done = line.toString();
                    lines.add(done);
                    // The next line opens with the color codes still active, so coloring carries
                    // over the break.
                    line = new StringBuilder(ChatColor.getLastColors(done));
                    visible = 0;
                    first = true;
                }

                if (!first) {
                    line.append(' ');
                    visible++;
                }

                line.append(word);
                visible += length;
                first = false;
            }

            // The last line of each part is always added, even when empty.
            lines.add(line.toString());
        }

        return lines;
    }

    /**
     * Gives amount items like the given stack, split into full stacks. Items that do not fit are
     * dropped at the inventory holder's feet.
     */
    public static void addOrDropItems(@NotNull PlayerInventory inventory, @NotNull ItemStack item, int amount) {
        HumanEntity holder = inventory.getHolder();
        // At least 1, since a max stack size of 0 would never lower amount and the loop would not
        // end.
        int maxStack = Math.max(1, item.getMaxStackSize());

        // Zero or negative amounts give nothing. For example, 130 with a max of 64 gives stacks of
        // 64, 64 and 2.
        while (amount > 0) {
            ItemStack stack = item.clone();
            stack.setAmount(Math.min(amount, maxStack));
            amount -= stack.getAmount();

            // addItem returns what did not fit; without a holder those items are not dropped
            // anywhere.
            for (ItemStack left : inventory.addItem(stack).values()) {
                if (holder != null) {
                    holder.getWorld().dropItemNaturally(holder.getLocation(), left);
                }
            }
        }
    }

    /**
     * Same type and meta; the amount is not compared.
     */
    public static boolean isSimilarStack(@Nullable ItemStack a, @Nullable ItemStack b) {
        // A null a is never similar.
        return a != null && a.isSimilar(b);
    }
}
