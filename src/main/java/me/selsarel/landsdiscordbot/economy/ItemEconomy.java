/*
 * Uses a configured physical currency item as money, counting and moving stacks in an online
 * player's inventory. getCurrencyItem builds the reference item, and isSameCurrency decides which
 * stacks match it. The balance, hasEnough and withdraw methods each scan the inventory contents in
 * order against that reference. Amounts are truncated to whole items, and offline players have a
 * balance of 0 and cannot pay or be paid. The OfflinePlayer variants pass the player's UUID to the
 * UUID methods, and the bank methods return false.
 */
package me.selsarel.landsdiscordbot.economy;

import java.util.UUID;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.gui.menu.files.BedrockGui;
import me.selsarel.landsdiscordbot.item.ItemUtils;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

public class ItemEconomy extends AbstractEconomy {

    /**
     * Read once in the constructor from integration.economy.items.strict. When true, stacks must
     * pass ItemUtils.isSimilarStack; when false, only the material and custom model data are
     * compared.
     */
    protected final boolean strictMode;

    public ItemEconomy() {
        // The no-argument constructor also logs the startup message.
        this(true);
    }

    public ItemStack getCurrencyItem(CommandSender sender) {
        // The sender argument is not used; the item comes from the currency entry of BedrockGui,
        // built with null arguments.
        return BedrockGui.getInstance().getPhysicalItem("currency").buildItem(null, null, null, null, null, false);
    }

    public ItemEconomy(boolean msg) {
        final CorePlugin controller = CorePlugin.getInstance();
        strictMode = controller.getConfiguration().parseBoolean("integration.economy.items.strict");

        if (msg) {
            CorePlugin.logInfo("Using default item currency for economy. You can edit the currency item for each locale in the corresponding GUI language files. Strict mode: " + strictMode);
        }
    }

    @Override
    public boolean createAccount(@NotNull String id, @NotNull OfflinePlayer offlinePlayer) {
        // no bank support
        return false;
    }

    @Override
    public boolean setWorldBalance(@NotNull String id, double d) {
        // no bank support
        return false;
    }

    @Override
    public double getBalanceByUuid(@NotNull UUID uuid) {
        final Player p = Bukkit.getPlayer(uuid);
        if (p == null)
            return 0;

        int i = 0;
        // The reference item is built once per call, so every inventory slot is compared against
        // the same item.
        final ItemStack currency = getCurrencyItem(p);

        for (ItemStack itemStack : p.getInventory().getContents()) {
            if (itemStack == null || !isSameCurrency(currency, itemStack))
                continue;

            i += itemStack.getAmount();
        }

        return i;
    }

    @Override
    public double getBalance(@NotNull OfflinePlayer op) {
        return getBalanceByUuid(op.getUniqueId());
    }

    @Override
    public boolean deposit(@NotNull UUID playerUUID, double value) {
        if (value <= 0)
            return true;

        final Player player = Bukkit.getPlayer(playerUUID);
        if (player == null)
            return false;

        // ItemUtils.addOrDropItems receives a clone of the reference item and the amount cast to
        // int, so a value of 2.9 deposits 2 items.
        ItemUtils.addOrDropItems(player.getInventory(), getCurrencyItem(player).clone(), (int) value);
        return true;
    }

    @Override
    public boolean depositPlayer(@NotNull OfflinePlayer op, double value) {
        return deposit(op.getUniqueId(), value);
    }

    @Override
    public boolean hasEnough(@NotNull UUID playerUUID, double value) {
        if (value <= 0)
            return true;

        final Player player = Bukkit.getPlayer(playerUUID);
        if (player == null)
            return false;

        final Inventory inventory = player.getInventory();
        // The cost is truncated the same way as in deposit, and the scan stops as soon as the
        // running count reaches it. Example: stacks of 10 and 10 against a cost of 15 return true
        // at the second stack.
        final int costs = (int) value;
        int i = 0;

        final ItemStack currency = getCurrencyItem(player);

        for (ItemStack itemStack : inventory.getContents()) {
            if (itemStack == null || !isSameCurrency(currency, itemStack))
                continue;

            i += itemStack.getAmount();

            if (i >= costs)
                return true;
        }

        return false;
    }

    @Override
    public boolean hasEnoughPlayer(@NotNull OfflinePlayer op, double value) {
        return hasEnough(op.getUniqueId(), value);
    }

    @Override
    public @NotNull String getCurrencyName() {
        return CorePlugin.getInstance().getPlugin().getName() + "_Items";
    }

    @Override
    public boolean withdraw(@NotNull UUID playerUUID, double costs) {
        if (costs <= 0)
            return true;

        // This check runs before anything is removed, so the loop below starts only when the
        // matching stacks cover the whole amount.
        if (!hasEnough(playerUUID, costs))
            return false;

        final Player player = Bukkit.getPlayer(playerUUID);
        if (player == null)
            return false;

        final Inventory inventory = player.getInventory();
        int c = (int) costs;

        final ItemStack currency = getCurrencyItem(player);

        // Stacks are drained in inventory order. Example: with stacks of 10 and 10 and a cost of
        // 15, the first stack is set to 0 with 5 still owed, then the second drops to 5 and the
        // method returns true.
        for (ItemStack itemStack : inventory.getContents()) {
            if (itemStack == null || !isSameCurrency(currency, itemStack))
                continue;

            int amount = itemStack.getAmount();
            if (amount >= c) {
                itemStack.setAmount(amount - c);
                return true;
            } else {
                itemStack.setAmount(0);
                c -= amount;
            }
        }

        return false;
    }


    @Override
    public boolean withdrawPlayer(@NotNull OfflinePlayer op, double value) {
        return withdraw(op.getUniqueId(), value);
    }

    private boolean isSameCurrency(ItemStack a, ItemStack b) {
        if (strictMode) {
            return ItemUtils.isSimilarStack(a, b);
        } else {
            // In non-strict mode the materials must agree. If the reference has custom model data,
            // the other stack must carry the same value. A reference with meta but no custom model
            // data matches any stack of that material, while a reference without meta matches only
            // stacks that lack custom model data.
            if (a.getType() != b.getType())
                return false;

            final ItemMeta aMeta = a.getItemMeta();
            final ItemMeta bMeta = b.getItemMeta();

            if (aMeta != null) {
                if (aMeta.hasCustomModelData()) {
                    return bMeta != null && bMeta.hasCustomModelData() && aMeta.getCustomModelData() == bMeta.getCustomModelData();
                } else {
                    return true;
                }
            } else {
                return bMeta == null || !bMeta.hasCustomModelData();
            }

        }
    }

}
