/*
 * Runs a repeating check that drops stale entries from the player cache and republishes this
 * server's online players. It starts itself when constructed, and NetworkHandler creates one on
 * each connect. Each run hands cached players whose server was last seen long enough ago to
 * updatePlayer, then publishes SERVER_STATUS.
 */
package me.selsarel.landsdiscordbot.server;

import java.util.ArrayList;

import me.selsarel.landsdiscordbot.core.time.TimeUtil;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.core.tasks.task.RepeatingTask;
import me.selsarel.landsdiscordbot.network.packet.MessageType;
import me.selsarel.landsdiscordbot.network.packet.data.ServerPlayersPacket;

public class PlayerDataValidator extends RepeatingTask {
    public static final int INTERVAL_SECONDS = 300; // 5 minutes

    public PlayerDataValidator() {
        // Both arguments are 300 * 1000 = 300000 ms, computed as a long.
        super(INTERVAL_SECONDS * 1000L, INTERVAL_SECONDS * 1000L);
        // The task starts here, so creating the object is enough, and each new instance runs its
        // own schedule.
        this.start();
    }

    @Override
    public void run() {
        try {
            PlayerCacheManager database = CorePlugin.getInstance().getPlayerCacheManager();

            // validate data
            int cut = INTERVAL_SECONDS + 60;
            // Copies the collection before looping, because updatePlayer may act on the same
            // cache.
            new ArrayList<>(database.getAllPlayerCaches()).forEach((pd) -> {
                if (TimeUtil.secondsSince(pd.getServerData().getLastSeenMillis()) >= cut) {
                    database.updatePlayer(pd);
                }
            });

            // update the cache with latest updated status
            CorePlugin.getInstance().getRedisSettingsFactory().publish(MessageType.SERVER_STATUS, ServerPlayersPacket.createWithOnlinePlayers());
        } catch (Throwable ex) {
            // Catching Throwable stops any failure from escaping run; the error is only logged.
            logError(ex, "Failed to run player data validator task");
        }
    }
}
