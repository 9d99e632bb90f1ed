/*
 * Waits on a future up to a timeout, logging rather than rethrowing interruption, failure or
 * timeout, so the caller carries on either way.
 */
package me.selsarel.landsdiscordbot.util;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import me.selsarel.landsdiscordbot.core.PluginCore;

public class Futures {
    public static void awaitFuture(CompletableFuture<?> future, long timeout, TimeUnit unit){
        try {
            future.get(timeout, unit);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // The message shows whole seconds, so a 500 ms timeout appears as 0.
            PluginCore.logError("Failed to await future. Timeout: " + unit.toSeconds(timeout), e);
        }
    }
}
