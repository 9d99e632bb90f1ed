/*
 * An Actor that is also backed by a Bukkit command sender and player.
 */
package me.selsarel.landsdiscordbot.actor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public interface PlayerActor extends Actor {
    @NotNull
    CommandSender getSender();

    Player getPlayer();
}
