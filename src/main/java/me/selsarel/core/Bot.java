/*
 * Holds one process-wide bot object that ties the JDA connection to a menu manager, a
 * single-thread scheduler and a command manager. The first init call builds it, and the
 * constructor registers the interaction listener on JDA. shutdown stops the scheduler and closes
 * every menu. The log helpers write to standard output or print a stack trace.
 */
package me.selsarel.core;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import me.selsarel.commands.CommandManager;
import me.selsarel.plugin.listener.InteractionListener;
import me.selsarel.plugin.menu.MenuManager;

import net.dv8tion.jda.api.JDA;

public class Bot {
    private static Bot instance;

    public final MenuManager taskManager;
    public final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
    private final JDA jda;
    private final CommandManager messageSender;
    private final String applicationName;

    public String getApplicationName() {
        return applicationName;
    }

    private Bot(JDA jda, String applicationName) {
        // Stored first, so getInstance returns this object even while the rest of the constructor
        // is still running.
        instance = this;
        this.applicationName = applicationName;
        this.taskManager = new MenuManager(5);
        this.jda = jda;
        jda.addEventListener(new InteractionListener());
        this.messageSender = new CommandManager();
    }

    public static void init(JDA jda, String applicationName) {
        // Once an instance exists, later calls do nothing, so the arguments of the first call win.
        if (Bot.instance == null) {
            new Bot(jda, applicationName);
        }
    }

    public static void log(final String text) {
        System.out.println(text);
    }

    public static void logInfo(final String text) {
        System.out.println(text);
    }

    public static void logError(final String text, final Throwable error) {
        error.printStackTrace();
    }

    public static Bot getInstance() {
        return instance;
    }

    public final void shutdown() throws InterruptedException {
        // shutdownNow interrupts running tasks and drops queued ones; menus are closed only after
        // that.
        executor.shutdownNow();
        taskManager.closeAll();
    }

    public CommandManager getMessageSender() {
        return messageSender;
    }

    public JDA getJda() {
        return jda;
    }
}
