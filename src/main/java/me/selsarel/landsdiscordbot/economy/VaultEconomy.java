/*
 * Wraps a Vault Economy provider: player balances, deposits and withdrawals pass through to it,
 * and its responses become booleans. Player calls take an OfflinePlayer, so offline players are
 * served too, and the UUID variants get one from Bukkit.getOfflinePlayer. Banks back the server
 * bank: the constructor creates the account named by the configured server-bank setting, owned by
 * the server UUID, and setWorldBalance sets a bank to an exact amount. Most provider calls sit in
 * try blocks, so a thrown error is logged and becomes false or 0.
 */
package me.selsarel.landsdiscordbot.economy;

import java.util.UUID;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.util.TextUtil;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class VaultEconomy extends AbstractEconomy {

    protected final Economy economy;

    public VaultEconomy(Economy economy) {
        // The field is assigned before createAccount runs, because that method calls into the
        // provider.
        this.economy = economy;

        // server bank
        createAccount(getServerBankName(), Bukkit.getOfflinePlayer(PlayerCacheManager.SERVER_UUID));
    }

    @Override
    public final boolean createAccount(@NotNull String id, @NotNull OfflinePlayer offlinePlayer) {
        // Spaces are stripped and the id is lowercased before the lookup and the creation, so
        // names that differ only in spaces or capitals map to one bank id. An id left empty
        // returns false without calling the provider.
        id = id.replace(" ", "");

        if (id.isEmpty())
            return false;

        try {
            if (!economy.hasBankSupport()) {
                CorePlugin.logWarning("You configured server-bank in config.yml, but your economy plugin doesn't support banks. The option won't have any effect.");
                return false;
            }

            id = TextUtil.toLower(id);
            // A bank that already exists with this id returns false, so creating the server bank
            // again does not add a second bank.
            if (economy.getBanks().contains(id))
                return false;

            EconomyResponse response = economy.createBank(id, offlinePlayer);

            if (!response.transactionSuccess()) {
                CorePlugin.logWarning("You configured server-bank in config.yml, but your economy plugin failed to create the bank account: " + response.errorMessage + " Bank-ID: " + id);
                return false;
            } else {
                return true;
            }
        } catch (Throwable e) {
            logError(e, "create bank");
            return false;
        }
    }

    @Override
    public final boolean setWorldBalance(@NotNull String id, double d) {
        if (!economy.hasBankSupport()) {
            return false;
        }

        try {
            // Deposits or withdraws the difference to the current bank balance, so the bank ends at d.
            final double diff = d - economy.bankBalance(TextUtil.toLower(id)).balance;
            // Example: a balance of 100 and a target of 60 give a diff of -40, so 40 is withdrawn;
            // a target of 100 gives a diff of 0, and 0 is deposited.
            final EconomyResponse resp = diff >= 0 ? economy.bankDeposit(TextUtil.toLower(id), diff) : economy.bankWithdraw(TextUtil.toLower(id), -diff);
            return resp != null && resp.transactionSuccess();
        } catch (Throwable e) {
            logError(e, "bank deposit");
            return false;
        }
    }

    @Override
    public double getBalanceByUuid(@NotNull UUID uuid) {
        // The player is resolved with Bukkit.getOfflinePlayer, so an offline player's balance
        // comes from the provider instead of reading as 0.
        return getBalance(Bukkit.getOfflinePlayer(uuid));
    }

    @Override
    public double getBalance(@NotNull OfflinePlayer op) {
        try {
            return economy.getBalance(op);
        } catch (Throwable e) {
            CorePlugin.logError("Your economy plugin failed to get a players balance. Player: " + op.getName(), e);
            return 0;
        }
    }

    @Override
    public boolean deposit(@NotNull UUID playerUUID, double value) {
        if (value <= 0)
            return true;

        // Only a response of type SUCCESS counts as a successful deposit.
        return economy.depositPlayer(Bukkit.getOfflinePlayer(playerUUID), value).type == EconomyResponse.ResponseType.SUCCESS;
    }

    @Override
    public boolean depositPlayer(@NotNull OfflinePlayer op, double value) {
        if (value <= 0)
            return true;

        try {
            return economy.depositPlayer(op, value).type == EconomyResponse.ResponseType.SUCCESS;
        } catch (Throwable e) {
            CorePlugin.logError("Your economy plugin failed to deposit money in a players account. Player: " + op.getName(), e);
            return false;
        }
    }

    @Override
    public @NotNull String getCurrencyName() {
        // The provider's name is part of the currency name, so each Vault provider gives a
        // different name.
        return CorePlugin.getInstance().getPlugin().getName() + "_Vault_" + economy.getName();
    }

    @Override
    public boolean hasEnough(@NotNull UUID playerUUID, double value) {
        return hasEnoughPlayer(Bukkit.getOfflinePlayer(playerUUID), value);
    }

    @Override
    public boolean hasEnoughPlayer(@NotNull OfflinePlayer op, double value) {
        if (value <= 0)
            return true;

        try {
            // An error thrown by the provider is logged and read as not enough money.
            return economy.has(op, value);
        } catch (Throwable e) {
            CorePlugin.logError("Your economy plugin failed to check a players balance. Player: " + op.getName(), e);
            return false;
        }
    }

    @Override
    public boolean withdraw(@NotNull UUID playerUUID, double value) {
        return withdrawPlayer(Bukkit.getOfflinePlayer(playerUUID), value);
    }

    @Override
    public boolean withdrawPlayer(@NotNull OfflinePlayer op, double value) {
        if (value <= 0)
            return true;

        // hasEnoughPlayer runs first, so the provider's withdraw is called only when it reports
        // the full amount as available. A non-positive amount returns true before either call.
        if (!hasEnoughPlayer(op, value)) {
            return false;
        }

        try {
            return economy.withdrawPlayer(op, value).type == EconomyResponse.ResponseType.SUCCESS;
        } catch (Throwable e) {
            CorePlugin.logError("Your economy plugin failed to withdraw money from a players account. Player: " + op.getName(), e);
            return false;
        }
    }

}
