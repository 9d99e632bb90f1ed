/*
 * Common contract for scheduled tasks: timings, stopping with an onStop hook, and error logging.
 */
package me.selsarel.landsdiscordbot.core.tasks.task;

import org.jetbrains.annotations.Nullable;

public interface Schedulable {

    long getDelay();

    long getInterval();

    void stop();

    void onStop();

    void logError(Throwable e, @Nullable String message);
}
