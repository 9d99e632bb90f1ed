/*
 * Sends a message to the server console on a repeating task, prefixed with the plugin's name and
 * shown in red; broadcastRepeating starts the task immediately.
 */
package me.selsarel.landsdiscordbot.util;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.tasks.task.RepeatingTask;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class ConsoleAnnouncer {
    private ConsoleAnnouncer() {
    }

    public static void broadcastRepeating(String msg, int delay, int interval) {
        // Delay and interval are multiplied by 1000 before they reach the task, so a delay of 5
        // becomes 5000.
        new RepeatingTask(1000L * delay, 1000L * interval) {
            @Override
            public void run() {
                Bukkit.getConsoleSender().sendMessage("[" + CorePlugin.getInstance().getPlugin().getName() + "] " + ChatColor.RED + msg);
            }
        }.start();
    }
}
