/*
 * Specialises a required response to a boolean so that a failed check can report itself and tell
 * the caller to stop in one call. The value can never be null because the parent constructors
 * reject it.
 */
package me.selsarel.landsdiscordbot.core.language.response;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BooleanResponse extends RequiredResponse<Boolean> {
    public BooleanResponse(@NotNull ResponseType responseType, @Nullable String key, @Nullable String[] placeholders, @Nullable String[] values, boolean value) {
        super(responseType, key, placeholders, values, value);
    }

    public BooleanResponse(@NotNull Response resp, boolean value) {
        super(resp, value);
    }

    public BooleanResponse(boolean value) {
        super(value);
    }

    /**
     * Returns true when the value is false, sending the message first if a player is given. A true
     * value sends nothing and returns false, so a caller can write "if (resp.sendIfFalse(player))
     * return;".
     */
    public final boolean sendIfFalse(@Nullable CachedPlayer playerData) {
        if (!this.value) {
            if (playerData != null) {
                this.send(playerData);
            }

            return true;
        } else {
            return false;
        }
    }
}
