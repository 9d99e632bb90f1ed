/*
 * Single-method contract for running an action for an optional player, given placeholder and value
 * arrays, returning a boolean.
 */
package me.selsarel.landsdiscordbot.gui.menu;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public interface ActionHandler {
    boolean execute(@Nullable Player player, @Nullable String[] placeholders, String[] values);
}
