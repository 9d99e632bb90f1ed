/*
 * Treats a player's whole experience level as the balance, ignoring the progress within a level,
 * and only works on online players. Amounts are truncated to int before levels are added or
 * removed, and addLevels clamps the result at level 0. The UUID methods look up the online player
 * and pass it to the OfflinePlayer methods. The bank methods always return false.
 */
package me.selsarel.landsdiscordbot.economy;

import java.util.UUID;

import me.selsarel.landsdiscordbot.core.CorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class LevelEconomy extends AbstractEconomy {

    @Override
    public boolean withdraw(@NotNull UUID playerUUID, double value) {
        // An offline UUID returns false here even for a non-positive amount, because this null
        // check runs before withdrawPlayer's early return of true.
        final Player p = Bukkit.getPlayer(playerUUID);

        if (p == null)
            return false;

        return withdrawPlayer(p, value);
    }

    @Override
    public double getBalanceByUuid(@NotNull UUID uuid) {
        final Player p = Bukkit.getPlayer(uuid);
        if (p == null)
            return 0;

        return getLevel(p);
    }

    @Override
    public double getBalance(@NotNull OfflinePlayer op) {
        return getBalanceByUuid(op.getUniqueId());
    }

    @Override
    public boolean createAccount(@NotNull String id, @NotNull OfflinePlayer offlinePlayer) {
        return false;
    }

    @Override
    public boolean setWorldBalance(@NotNull String id, double d) {
        return false;
    }

    @Override
    public boolean withdrawPlayer(@NotNull OfflinePlayer op, double value) {
        if (value <= 0)
            return true;

        final Player p = op.getPlayer();
        if (p == null)
            return false;

        // The check uses the raw double, but the removal truncates it. Example: at level 3, a cost
        // of 2.7 passes and removes 2 levels, leaving 1; at level 2, the same cost fails.
        if (getLevel(p) < value)
            return false;

        addLevels(p, -(int) value);
        return true;
    }

    @Override
    public boolean deposit(@NotNull UUID playerUUID, double value) {
        if (value <= 0)
            return true;

        final Player player = Bukkit.getPlayer(playerUUID);
        if (player != null)
            return depositPlayer(player, value);

        return false;
    }

    protected static void addLevels(Player player, int modify) {
        final int level = getLevel(player);
        final int levelNew = level + modify;
        // The level is clamped at 0, so a negative modify larger than the current level leaves the
        // player at level 0.
        player.setLevel(Math.max(0, levelNew));
    }

    protected static int getLevel(Player player) {
        return player.getLevel();
    }

    @Override
    public boolean depositPlayer(@NotNull OfflinePlayer op, double value) {
        if (value <= 0)
            return true;

        final Player p = op.getPlayer();
        if (p == null)
            return false;

        addLevels(p, (int) value);
        return true;
    }

    @Override
    public boolean hasEnough(@NotNull UUID playerUUID, double value) {
        final Player player = Bukkit.getPlayer(playerUUID);
        return player != null && hasEnoughPlayer(player, value);

    }

    @Override
    public boolean hasEnoughPlayer(@NotNull OfflinePlayer op, double value) {
        if (value <= 0)
            return true;

        final Player player;
        // An online Player is used directly; any other OfflinePlayer must resolve to its online
        // player, or the check fails.
        if (op instanceof Player) {
            player = (Player) op;
        } else {
            player = op.getPlayer();
            if (player == null)
                return false;
        }

        return getLevel(player) >= value;
    }

    @Override
    public @NotNull String getCurrencyName() {
        return CorePlugin.getInstance().getPlugin().getName() + "_Level";
    }

}
