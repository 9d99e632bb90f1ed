/*
 * Starts itself on construction and runs the given task every six hours, first after one second or
 * a random delay; exceptions are swallowed.
 */
package me.selsarel.landsdiscordbot.core.tasks.task;

import me.selsarel.landsdiscordbot.util.Timings;

public class LoginTask extends RepeatingTask {
    private final Runnable task;

    public LoginTask(boolean firstRun, Runnable runnable) {
        super(firstRun ? 1000 : Timings.randomDelayMillis(), 21600000L);
        this.task = runnable;
        start();
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable ignored) {
        }
    }
}
