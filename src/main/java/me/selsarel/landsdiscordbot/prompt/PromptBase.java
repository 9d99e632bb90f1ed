/*
 * Shared lifecycle for an input prompt. The constructor hides the player's open menu, and a
 * subclass parses the input and processes the value. close tears the prompt down and can bring the
 * menu back. handleResult ties processing to closing and stores the value only when processing
 * succeeds.
 */
package me.selsarel.landsdiscordbot.prompt;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.menu.base.Menu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PromptBase<T> {

    protected T result;
    protected final @NotNull CachedPlayer playerData;
    private final @Nullable Menu<?, ?, ?, ?> menu;

    public PromptBase(@NotNull CachedPlayer playerData) {
        this.menu = playerData.getOpenMenu();
        this.playerData = playerData;

        // The inventory is closed so the player can type; the menu itself is kept to be shown
        // again.
        if (this.menu != null) {
            this.menu.closeForPlayer();
        }
    }

    protected abstract @Nullable T parseInput(@NotNull String input, boolean msg);
    protected abstract CompletableFuture<Boolean> process(@NotNull T obj, boolean msg);

    /**
     * Runs through the scheduler from close, even when the delay is 0.
     */
    protected final void reopenMenu() {
        // Shown again only if the menu allows it.
        if (menu != null && menu.allowsInteraction()) {
            menu.reopen();
        }
    }

    protected void cleanup() {
        playerData.clearInputPrompt(this);
    }

    /**
     * Cleanup always runs first. The menu is reopened on the scheduler after the given number of
     * seconds, and only if a menu was open when the prompt was made.
     */
    public final void close(final boolean reOpenMenu, final int menuOpenDelaySeconds) {
        cleanup();

        if (reOpenMenu && menu != null) { // if exists, show menu again
            CorePlugin.getScheduler().runTaskDelayed(this::reopenMenu, menuOpenDelaySeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Stays null until a processing run returns true.
     */
    public final @NotNull T getResult() {
        return result;
    }

    public abstract void start();

    /**
     * true stores the value for getResult and reopens the menu at once, while false reopens it
     * after 2 seconds. If process's future fails, the prompt is not closed here: the failure is
     * logged and the returned future completes with null.
     */
    protected final CompletableFuture<Boolean> handleResult(final T object, final boolean msg) {
        return process(object, msg)
                .thenApply(res -> {
                    if (res) {
                        result = object;
                        close(true, 0);
                        return true;
                    } else {
                        close(true, 2);
                        return false;
                    }
                })
                .exceptionally(ex -> {
                    CorePlugin.logError("Failed to handle input prompt result", ex);
                    return null;
                });
    }
}
