/*
 * Once a minute, adds played time to the progress of each eligible online player and passes the
 * player to the subclass through grantReward. rewardPlayer turns that progress into increments of
 * numbered permissions. For each configured id it divides progress by the required time and raises
 * the player's current value by that amount, up to an optional ".max" limit. It writes the new
 * value through the subclass or the permission handler, then resets the progress. The id list and
 * required times are static, so the most recently constructed instance sets them for every
 * instance.
 */
package me.selsarel.landsdiscordbot.tasks;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.cache.player.PlayerInfo;
import me.selsarel.landsdiscordbot.core.tasks.task.RepeatingTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public abstract class TimeRewardTask extends RepeatingTask {
    private static final int DEFAULT_PRIORITY = 1;
    public static String[] permissionIds;
    public static Map<String, Long> permissionTimes;

    /**
     * Strips entries with values below 1 from the caller's own map, which is also stored as
     * permissionTimes. Iterating a copy of the keys lets it remove entries without a
     * ConcurrentModificationException.
     */
    public TimeRewardTask(Map<String, Long> times) {
        // 60000 ms is one minute.
        super(60000L, 60000L);

        this.permissionTimes = times;

        for (String key : new ArrayList<>(times.keySet())) {
            if (times.get(key) < 1) {
                times.remove(key);
            }
        }

        this.permissionIds = times.keySet().toArray(new String[0]);
    }

    @Override
    public void run() {
        try {
            PlayerCacheManager database = CorePlugin.getInstance().getPlayerCacheManager();

            // A player gets progress only with both a cached record and a valid stored entry.
            // Others are skipped this minute.
            for (Player player : Bukkit.getOnlinePlayers()) {
                final UUID playerUUID = player.getUniqueId();
                final PlayerInfo playerData = CorePlugin.getInstance().getPlayerDataCache().getData(playerUUID);

                if (playerData == null) {
                    continue;
                }

                CachedPlayer pD = database.findPlayerData(playerUUID);

                if (pD == null || !pD.isValid()) {
                    continue;
                }

                try {
                    // The played time from updatePlayTime is added to progress before the subclass
                    // decides whether to reward.
                    playerData.addProgress(playerData.updatePlayTime(true));
                    grantReward(playerData, player);
                } catch (Throwable e) {
                    logError(e, "Failed to calculate time reward for player: " + playerData.toString());
                }
            }
        } catch (Throwable e) {
            logError(e, "Failed to progress time reward task.");
        }
    }

    /**
     * Worked example: progress 150 with needed 60 gives addition 2 by integer division, and
     * progress 50 gives 0, which is skipped. The reset after granting discards the remainder, so
     * from 150 the leftover 30 is lost.
     */
    protected final void rewardPlayer(PlayerInfo playerData, @NotNull Player player) {
        for (String permId : permissionIds) {
            long needed = getRequiredTime(permId);
            final String perm = CorePlugin.getInstance().getPermPrefix() + "." + permId;

            if (needed > 0) {
                long progress = playerData.getProgress(permId);
                long addition = progress / needed;

                if (addition <= 0) {
                    continue;
                }

                int currentPerm = CorePlugin.getInstance().getPermissionHandler().getPermissionValue(player, perm).getValue();

                // A value already at the int limit can't be raised, so the progress is simply
                // cleared.
                if (currentPerm >= Integer.MAX_VALUE) {
                    playerData.resetProgress(permId);
                    continue;
                }

                // Adding the long addition to the int current value is done in long arithmetic, so
                // the sum itself can't wrap.
                long newPerm = currentPerm + addition;
                int max = CorePlugin.getInstance().getPermissionHandler().getPermissionValue(player, perm + ".max").getValue();

                // A max of 0 or less means no limit. For example, current 4, addition 3 and max 5
                // give 5, while current 5 with max 5 only resets the progress.
                if (max > 0) {
                    if (currentPerm >= max) {
                        playerData.resetProgress(permId);
                        continue;
                    }

                    if (newPerm >= max) {
                        newPerm = max;

                        if (newPerm <= currentPerm) {
                            playerData.resetProgress(permId);
                            continue;
                        }
                    }
                }

                // On the Bukkit-based path, the write runs on the scheduler and the progress is
                // reset whether or not setPermission succeeded.
                if (CorePlugin.getInstance().getPermissionHandler().isBukkitBased()) {
                    long finalNewPerm = newPerm;

                    //TASK SCHEDULER.
                    CorePlugin.getScheduler().runTask(() -> {
                        if (!setPermission(player, perm, currentPerm, finalNewPerm)) {
                            CorePlugin.logWarning("Permission give command for player " + player.getName()
                                    + " failed. Please make sure you set your permission plugin commands correctly in config.");
                        }

                        playerData.resetProgress(permId);
                    });
                } else {
                    // On the other path, the progress is reset only after the handler's returned
                    // stage completes normally.
                    CorePlugin.getInstance().getPermissionHandler()
                            .setNumberedPermission(player.getUniqueId(), perm, currentPerm, newPerm)
                            .thenRun(() -> playerData.resetProgress(permId));
                }
            }
        }
    }

    /**
     * Called each minute for every eligible player after their progress has grown, and typically
     * delegates to rewardPlayer.
     */
    protected abstract void grantReward(PlayerInfo playerData, @NotNull Player player);

    /**
     * Return false when the write failed, and a config warning is logged.
     */
    protected abstract boolean setPermission(Player player, String permission, long currentValue, long newValue);

    /**
     * Unboxes the stored time. The ids come from permissionIds, which were built from the same
     * map's keys.
     */
    private long getRequiredTime(String id) {
        return permissionTimes.get(id);
    }
}
