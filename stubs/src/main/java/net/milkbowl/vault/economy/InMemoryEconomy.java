// Stand-in for Vault's economy API (an economy provider behind net.milkbowl.vault.economy.Economy, balances kept in memory): only what the plug-in calls.
package net.milkbowl.vault.economy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

/**
 * Players start at a balance of 0; withdrawals beyond the balance and negative amounts fail.
 */
public class InMemoryEconomy implements Economy {
    private final String name;
    private final boolean bankSupport;
    /**
     * Players missing from this map read as a balance of 0 and can be paid straight away, so every
     * player acts as if they already had an account; Vault's own Economy interface also has
     * hasAccount and createPlayerAccount, which this stub leaves out.
     */
    private final Map<UUID, Double> balances = new HashMap<>();
    private final Map<String, Double> banks = new LinkedHashMap<>();

    public InMemoryEconomy(String name, boolean bankSupport) {
        this.name = name;
        this.bankSupport = bankSupport;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasBankSupport() {
        return bankSupport;
    }

    @Override
    public synchronized List<String> getBanks() {
        return new ArrayList<>(banks.keySet());
    }

    @Override
    public synchronized EconomyResponse createBank(String bank, OfflinePlayer player) {
        if (!bankSupport) {
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.NOT_IMPLEMENTED, "Banks are not supported");
        }
        if (banks.containsKey(bank)) {
            return new EconomyResponse(0, banks.get(bank), EconomyResponse.ResponseType.FAILURE, "Bank already exists");
        }
        banks.put(bank, 0D);
        return new EconomyResponse(0, 0, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse bankBalance(String bank) {
        Double balance = banks.get(bank);
        if (balance == null) {
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Bank does not exist");
        }
        return new EconomyResponse(0, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse bankWithdraw(String bank, double amount) {
        Double balance = banks.get(bank);
        if (balance == null || amount < 0 || amount > balance) {
            return new EconomyResponse(0, balance == null ? 0 : balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        }
        balance -= amount;
        banks.put(bank, balance);
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse bankDeposit(String bank, double amount) {
        if (!bankSupport) {
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.NOT_IMPLEMENTED, "Banks are not supported");
        }
        Double balance = banks.get(bank);
        if (balance == null) {
            return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "Bank does not exist");
        }
        if (amount < 0) {
            return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
        }
        balance += amount;
        banks.put(bank, balance);
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0D);
    }

    @Override
    public synchronized boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) {
            return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Cannot withdraw negative funds");
        }
        if (balance < amount) {
            return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        }
        balance -= amount;
        balances.put(player.getUniqueId(), balance);
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) {
            return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
        }
        balance += amount;
        balances.put(player.getUniqueId(), balance);
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }
}
