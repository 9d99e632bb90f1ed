/*
 * Sets the bot presence to "Watching" followed by the given text; empty text changes nothing. A
 * failure logs a warning and prints the stack trace. A success with update set records the current
 * time under timer id 0 in TimeTracker.
 */
package me.selsarel.landsdiscordbot.status;

import java.util.logging.Level;

import me.selsarel.landsdiscordbot.LandsDiscordBot;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Activity;

public class StatusUpdater {

    public static void updateStatus(final JDA jda, final String message, final boolean update) {
        if (message.isEmpty()) {
            return;
        }

        try {
            jda.getPresence().setActivity(Activity.of(Activity.ActivityType.WATCHING, message));
        } catch (Throwable e) {
            LandsDiscordBot.log(Level.WARNING, "Failed to update custom status.");
            e.printStackTrace();
            return;
        }

        if (update) {
            TimeTracker.markTime(0);
        }
    }
}
