/*
 * Sends a prompt message, choosing the route by who receives it. Non-players and players that
 * Floodgate doesn't know get the parent's normal message. Floodgate players instead get a
 * DelayedAction that makes them run values[0] as a command.
 */
package me.selsarel.landsdiscordbot.bedrock;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.framework.gui.form.bedrock.forms.DelayedAction;
import me.selsarel.landsdiscordbot.language.BaseCommand;
import me.selsarel.landsdiscordbot.prompt.message.DirectMessagePrompt;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

public class BedrockCommand extends DirectMessagePrompt {
    @Override
    public void send(CommandSender sender, BaseCommand message, String[] placeholders, String[] values) {
        if (!(sender instanceof Player)) {
            super.send(sender, message, placeholders, values);
            return;
        }

        Player pp = (Player) sender;
        FloodgatePlayer player = FloodgateApi.getInstance().getPlayer(pp.getUniqueId());
        if (player == null) {
            super.send(sender, message, placeholders, values);
            return;
        }

        // values must hold at least one element, and its first entry is the command text the
        // player runs, without a leading slash as performCommand expects. The DelayedAction is
        // built from the player's cached data and then opened asynchronously.
        new DelayedAction(CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(pp), 1, 1, () -> pp.performCommand(values[0])).openAsync();
    }
}
