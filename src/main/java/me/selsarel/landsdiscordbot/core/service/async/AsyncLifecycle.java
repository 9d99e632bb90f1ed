package me.selsarel.landsdiscordbot.core.service.async;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for classes that support async enabling and disabling.
 */
public interface AsyncLifecycle {
    /**
     * Enable asynchronously.
     *
     * @return CompletableFuture
     */
    @NotNull
    CompletableFuture<Void> enableAsync();

    /**
     * Disable asynchronously.
     *
     * @return CompletableFuture
     */
    @NotNull
    CompletableFuture<Void> disableAsync();
}
