/*
 * Defines the in-game admin command, registered under the name admin with a permission node, whose
 * work is done by its reload and about subcommands.
 */
package me.selsarel.landsdiscordbot.commands.ingame;

import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.core.command.builtin.AboutCommand;
import me.selsarel.landsdiscordbot.core.command.builtin.ReloadCommand;
import me.selsarel.landsdiscordbot.base.BaseComponent2;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class AdminCommand extends BaseCommand {

    public AdminCommand() {
        super("admin", "landsdiscordbot.admin.command", true);
    }

    @Override
    protected void onInitialize() {
        // The reload subcommand is subclassed so that after a reload the plugin's listeners are
        // each visited through BaseComponent2::isEnabled.
        this.addSubCommands(new ReloadCommand() {
            @Override
            protected void afterReload() {
                LandsDiscordBot.getPlugin().getListeners().forEach(BaseComponent2::isEnabled);
            }
        }, new AboutCommand());
    }

    @Override
    public boolean run(@NotNull CommandSender commandSender, @NotNull String[] strings) {
        return false;
    }
}
