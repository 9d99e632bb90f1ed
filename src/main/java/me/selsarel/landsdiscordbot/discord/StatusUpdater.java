/*
 * Sets the bot's Discord status to the configured message when constructed and then runs itself
 * periodically. Each run, once TimeTracker.getElapsed(0, "m") reaches 4, it shows the oldest
 * queued message with update true, or the configured message with update false when the queue is
 * empty. It also checks the plugin named "Lands" and calls CorePlugin.resetAll when that plugin
 * has no registered listeners. Messages are queued through a static list shared by all instances.
 */
package me.selsarel.landsdiscordbot.discord;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.tasks.task.RepeatingTask;
import me.selsarel.landsdiscordbot.status.TimeTracker;

import net.dv8tion.jda.api.JDA;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class StatusUpdater extends RepeatingTask {
    private static final List<String> messages = new ArrayList<>();
    private final JDA jda;

    public StatusUpdater(Plugin plugin) {
        super(2 * 60 * 1000, 2 * 60 * 1000);
        this.jda = LandsDiscordBot.getPlugin().getJda();
        me.selsarel.landsdiscordbot.status.StatusUpdater.updateStatus(this.jda,
                LandsDiscordBot.getPlugin().getConfiguration().getString("bot.status.message"), true);
        // The task starts itself, so callers must not start it again.
        this.start();
    }

    public static void queueMessage(String message) {
        messages.add(message);
    }

    @Override
    public void run() {
        try {
            if (TimeTracker.getElapsed(0, "m") >= 4) {
                String message;
                boolean update;

                if (messages.isEmpty()) {
                    message = LandsDiscordBot.getPlugin().getConfiguration().getString("bot.status.message");
                    update = false;
                } else {
                    // Removing index 0 shows queued messages in the order they were added, one per
                    // run.
                    message = messages.remove(0);
                    update = true;
                }

                me.selsarel.landsdiscordbot.status.StatusUpdater.updateStatus(this.jda, message, update);
            }

            List<RegisteredListener> list = HandlerList.getRegisteredListeners(Bukkit.getPluginManager().getPlugin("Lands"));
            // An empty listener list for the Lands plugin triggers a reset of all core state.
            if (list.isEmpty()) {
                CorePlugin.getInstance().resetAll();
            }
        } catch (Throwable e) {
            LandsDiscordBot.log(Level.WARNING, "Failed to run utils updater task.");
            e.printStackTrace();
        }
    }
}
