/*
 * Lets a player confirm a pending teleport. It reads the previous destination from the player's
 * cached data and starts it at once. If there is no destination, the task has expired or the
 * player has moved, it sends a language message and returns false instead.
 */
package me.selsarel.landsdiscordbot.core.command.builtin;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.teleport.TeleportTask;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ConfirmTpCommand extends BaseCommand {
    public ConfirmTpCommand() {
        super("confirmtp", null, false);
    }

    @Override
    public boolean run(@NotNull CommandSender commandSender, String[] args) {
        if (!requirePlayer(commandSender)) return false;
        Player player = (Player) commandSender;
        CachedPlayer playerData = CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(player);
        TeleportTask destination = playerData.getPreviousDestination();

        if (destination == null || destination.isExpired()) {
            playerData.sendMessage("confirmtp.none", null, null);
            return false;
        }

        // Movement is checked only after expiry. A player who moved gets the cancellation message
        // with the task's delay filled into {sec}, and this command does not start the task.
        if (destination.hasMoved()) {
            destination.sendMessage("teleportation.cancelled", new String[]{"{sec}"}, new String[]{String.valueOf(destination.getDelay())});
            return false;
        }

        destination.forceStart();
        return true;
    }
}
