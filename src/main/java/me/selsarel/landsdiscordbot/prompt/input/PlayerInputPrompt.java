/*
 * Chat prompt that looks up the typed text as a known player's name. A miss returns null, which
 * handleInput treats as invalid input and then closes the prompt.
 */
package me.selsarel.landsdiscordbot.prompt.input;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.cache.player.PlayerInfo;
import me.selsarel.landsdiscordbot.prompt.ChatInputPrompt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PlayerInputPrompt extends ChatInputPrompt<PlayerInfo> {

    public PlayerInputPrompt(CachedPlayer playerData, int timeout) {
        super(playerData, timeout);
    }

    public PlayerInputPrompt(@NotNull CachedPlayer playerData) {
        super(playerData);
    }

    @Override
    protected @NotNull String getMessageKey() {
        return "chat-input.player";
    }

    /**
     * Find player via name
     * - Sends a message if none is found and msg is set
     *
     * @return player-data if found, otherwise null
     */
    public @Nullable PlayerInfo findPlayer(final @NotNull String input, final boolean msg) {
        // The name is looked up exactly as typed, without trimming. On a miss with msg set, the
        // player gets the general.input.player message with {input} replaced by their text.
        PlayerInfo pd = CorePlugin.getInstance().getPlayerDataCache().lookupByName(input);

        if (pd == null && msg) {
            playerData.translate("general.input.player",
                    new String[] {"{input}"},
                    new String[] {input});
        }

        return pd;
    }

    @Override
    public @Nullable PlayerInfo parseInput(@NotNull String s, boolean z) {
        return findPlayer(s, z);
    }
}
