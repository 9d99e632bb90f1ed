/*
 * Treats a player's total experience points as the balance, and only works on online players: an
 * offline player reads as 0, and positive deposits and withdrawals on them fail.
 * getTotalExperience rebuilds the total from the level and the progress bar. Each deposit or
 * withdrawal adds a signed amount to that total, and addExperience turns it back into a level and
 * a fraction through levelForExperience. The level-to-points formulas use three ranges that split
 * after levels 16 and 31, and the inverse uses the matching point thresholds 315 and 1395. The
 * bank methods always return false.
 */
package me.selsarel.landsdiscordbot.economy;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import me.selsarel.landsdiscordbot.core.CorePlugin;

public class ExperienceEconomy extends AbstractEconomy {

    @Override
    public boolean withdraw(@NotNull UUID playerUUID, double value) {
        // Bukkit.getPlayer finds only online players, so an offline UUID returns false here even
        // for a zero or negative amount, while withdrawPlayer returns true for those amounts
        // before it checks whether the player is online.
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

        return getTotalExperience(p);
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

        // The check compares against the rounded total from getTotalExperience, so an amount
        // within that total cannot push it below zero, and addExperience clamps at zero in any
        // case.
        if (getTotalExperience(p) < value)
            return false;

        addExperience(p, (float) -value);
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

    // recalculates level and level progress from the new total experience
    protected static void addExperience(Player player, float modify) {
        // The total is clamped at 0, so a withdrawal larger than the total leaves level 0 with an
        // empty bar. Example: level 5 with an empty bar is 55 points; taking 20 leaves 35, which
        // gives about 3.633, so the player ends at level 3 with progress 0.633.
        float exp = Math.max(0, getTotalExperience(player) + modify);
        double level = levelForExperience(exp);
        int levelInt = (int) level;

        player.setLevel(levelInt);
        player.setExp((float) (level - levelInt));
    }

    /**
     * Inverse of totalExperienceForLevel per range: 352 points gives sqrt(40*352-7839)/10+8.1 =
     * 16.0.
     */
    protected static double levelForExperience(float exp) {
        // The thresholds 315 and 1395 are the totals for levels 15 and 30, so each branch inverts
        // the totalExperienceForLevel formula for its own range.
        if (exp > 1395) {
            return (Math.sqrt(72 * exp - 54215) + 325) / 18;
        }

        if (exp > 315) {
            return Math.sqrt(40 * exp - 7839) / 10 + 8.1;
        }

        if (exp > 0) {
            return Math.sqrt(exp + 9) - 3;
        }

        return 0;
    }

    protected static float getTotalExperience(Player player) {
        // The points for full levels are added to the bar fraction of the next level's cost,
        // rounded. Example: level 5 with progress 0.5 gives 55 + round(17 * 0.5) = 55 + 9 = 64.
        return totalExperienceForLevel(player.getLevel())
                + Math.round(experienceToNextLevel(player.getLevel())
                * player.getExp());
    }

    protected static int experienceToNextLevel(int level) {
        // Levels 31 and above cost 9 * level - 158 (level 31 needs 121). Levels 16 to 30 cost 5 *
        // level - 38 (level 20 needs 62). Lower levels cost 2 * level + 7.
        if (level > 30)
            return 9 * level - 158;

        if (level > 15)
            return 5 * level - 38;

        return 2 * level + 7;
    }

    protected static float totalExperienceForLevel(int levels) {
        // The ranges meet without a gap: level 16 is 352 by this branch and level 17 is 394 by the
        // next, which is exactly 42 more, the cost of level 16.
        if (levels <= 16)
            return (float) (Math.pow(levels, 2) + 6 * levels);

        if (levels <= 31)
            return (float) (2.5 * Math.pow(levels, 2) + -40.5 * levels + 360);

        return (float) (4.5 * Math.pow(levels, 2) + -162.5 * levels + 2220);

    }

    @Override
    public boolean depositPlayer(@NotNull OfflinePlayer op, double value) {
        if (value <= 0)
            return true;

        final Player p = op.getPlayer();
        if (p == null)
            return false;

        addExperience(p, (float) value);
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

        return getTotalExperience(player) >= value;
    }

    @Override
    public @NotNull String getCurrencyName() {
        return CorePlugin.getInstance().getPlugin().getName() + "_Experience";
    }

}
