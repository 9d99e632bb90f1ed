/*
 * Implements RoleCallback with a notify that ignores its player and text, for callers that need a
 * callback but no action.
 */
package me.selsarel.landsdiscordbot.base.listeners;

import me.selsarel.landsdiscordbot.cache.player.PlayerInfo;
import me.selsarel.landsdiscordbot.core.listener.role.RoleCallback;

import org.jetbrains.annotations.NotNull;

public class EmptyPlayerDataCallback implements RoleCallback {

    @Override
    public void notify(@NotNull PlayerInfo basicPlayerData, @NotNull String text) {

    }
}
