/*
 * Chat prompt for a name. The typed text loses its spaces and goes on to the subclass's process
 * method. The message key and timeout are set per instance.
 */
package me.selsarel.landsdiscordbot.prompt.input;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.prompt.ChatInputPrompt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NameInputPrompt extends ChatInputPrompt<String> {

    protected final @NotNull String messageKey;

    public NameInputPrompt(final @NotNull CachedPlayer playerData, final @NotNull String messageKey, final int timeout) {
        super(playerData, timeout);
        this.messageKey = messageKey;
    }

    public NameInputPrompt(final @NotNull CachedPlayer playerData) {
        // Defaults to the chat-input.name message and the standard 30-second timeout.
        this(playerData, "chat-input.name", DEFAULT_TIMEOUT_SECONDS);
    }

    public NameInputPrompt(final @NotNull CachedPlayer playerData, final @NotNull String messageKey) {
        this(playerData, messageKey, DEFAULT_TIMEOUT_SECONDS);
    }

    @Override
    protected final @NotNull String getMessageKey() {
        return messageKey;
    }

    /**
     * Parse the name from the input by removing all spaces.
     *
     * @return name if valid, otherwise null
     */
    public @Nullable String parseName(final @NotNull String input, final boolean msg) {
        // Only spaces are removed, so this version never returns null and never rejects input. For
        // example, "my town" becomes "mytown", and a lone space becomes an empty string.
        return input.replace(" ", "");
    }

    @Override
    public @Nullable String parseInput(@NotNull String s, boolean z) {
        return parseName(s, z);
    }

}
