// Stand-in for Vault's economy API (net.milkbowl.vault.economy.Economy): only what the plug-in calls.
package net.milkbowl.vault.economy;

import java.util.List;

import org.bukkit.OfflinePlayer;

/**
 * An economy provider registered with the services manager.
 */
public interface Economy {

    String getName();

    boolean hasBankSupport();

    List<String> getBanks();

    EconomyResponse createBank(String name, OfflinePlayer player);

    EconomyResponse bankBalance(String name);

    EconomyResponse bankDeposit(String name, double amount);

    EconomyResponse bankWithdraw(String name, double amount);

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
