/*
 * Declares economy operations on accounts named either by UUID or by OfflinePlayer: account
 * creation, balance reads and sets, deposits, withdrawals, funds checks and transfers, plus the
 * currency name, the server bank name and the owning plugin. Amounts are doubles, and most
 * operations answer with a boolean.
 */
package me.selsarel.landsdiscordbot.core.service.economy;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public interface EconomyService {

    boolean createAccount(@NotNull String name, @NotNull OfflinePlayer player);

    boolean setWorldBalance(@NotNull String name, double balance);

    double getBalanceByUuid(@NotNull UUID uuid);

    double getBalance(@NotNull OfflinePlayer player);

    @NotNull String getServerBankName();

    boolean deposit(@NotNull UUID uuid, double balance);

    boolean depositPlayer(@NotNull OfflinePlayer player, double amount);

    boolean withdraw(@NotNull UUID uuid, double balance);

    boolean withdrawPlayer(@NotNull OfflinePlayer player, double amount);

    @NotNull String getCurrencyName();

    /**
     * Parameter order is payer, then amount, then the receiving player.
     */
    boolean transfer(@NotNull OfflinePlayer payer, double amount, @NotNull OfflinePlayer to);

    boolean hasEnough(@NotNull UUID uuid, double amount);

    boolean hasEnoughPlayer(@NotNull OfflinePlayer player, double amount);

    @NotNull Plugin getPlugin();
}
