/*
 * Once a second, walks every cached player's chunk views. Persistent views are removed; every
 * other view is refreshed when due, but only while the player is in a world it supports, and it is
 * ticked by 1 on every pass. The constructor starts the task itself.
 */
package me.selsarel.landsdiscordbot.tasks;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.tasks.task.RepeatingTask;
import me.selsarel.landsdiscordbot.core.view.ChunkView;

public class VisualisationTask extends RepeatingTask {
    private static final int DEFAULT_VALUE = 1;

    public VisualisationTask() {
        super(1000L, 1000L);
        start();
    }

    @Override
    public void run() {
        try {
            for (CachedPlayer playerData : CorePlugin.getInstance().getPlayerCacheManager().getAllPlayerData()) {
                // A per-player try keeps one player's failure from stopping the rest of the pass.
                try {
                    //update visualisations
                    for (ChunkView visualisation : playerData.getVisualisations()) {
                        if (visualisation.isPersistent()) {
                            playerData.removeVisualisation(visualisation, true);
                        } else {
                            if (visualisation.supportsWorld(playerData.getPlayer().getWorld())) {
                                // The update runs only while the player's current world is
                                // supported and the view reports it is due, and markUpdated
                                // records it afterwards.
                                if (visualisation.isUpdateDue()) {
                                    visualisation.update();
                                    visualisation.markUpdated();
                                }
                            }

                            // Ticking happens on every pass, even when the player is in an
                            // unsupported world.
                            visualisation.tick(DEFAULT_VALUE);
                        }
                    }
                } catch (Throwable e) {
                    logError(e, "Failed to diplay visualisations for player: " + playerData.getUniqueId2());
                }
            }
        } catch (Throwable e) {
            logError(e, "Failed to run visualisation task.");
        }
    }
}
