package me.selsarel.landsdiscordbot.core.listener.role;

import me.selsarel.landsdiscordbot.cache.player.PlayerInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the player and message when a role action reports back.
 */
public interface RoleCallback {

  /**
   * Notify about the result.
   *
   * @param player player
   * @param error  error message
   */
  void notify(@NotNull PlayerInfo player, @NotNull String error);
}
