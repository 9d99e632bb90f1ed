package me.selsarel.landsdiscordbot.core.service.async;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * An asynchronous task.
 */
public interface AsyncTask extends AsyncLifecycle {
    /**
     * Get the timeout.
     *
     * @return Timeout
     */
    long getTimeoutMillis();

    /**
     * Disable this task.
     *
     * @return CompletableFuture
     */
    @Override
    @NotNull
    CompletableFuture<Void> disableAsync();

    /**
     * Whether the task has completed.
     */
    boolean isCompleted();

    /**
     * Returns an int built from another task; the result's meaning is left to implementations.
     */
    int setFlags(AsyncTask success);

    /**
     * Whether the task is currently running.
     */
    boolean isRunning();

    void cancel();

    boolean isDone();

    /**
     * Runs the task; the returned future completes when the run ends.
     */
    CompletableFuture<Void> runAsync();

    void markSaved();
}
