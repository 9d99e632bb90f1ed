/*
 * Builds the plugin's root in-game command executor and the sub-commands under it: a groups menu,
 * a menus command that wraps that groups menu, and the admin command.
 */
package me.selsarel.landsdiscordbot.commands.ingame;

import java.util.Map;

import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.commands.adapter.CommandExecutor2;
import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.core.command.builtin.MenuCommand;

public class RootCommand extends CommandExecutor2 {

    public RootCommand() {
        super(LandsDiscordBot.getPlugin(), "landsdiscordbot", "landsdiscordbot", "landsdiscordbot", null);
    }

    /**
     * Used by createAlias so an alias shares this root's sub-command map and menu command rather
     * than building its own.
     */
    public RootCommand(String name, Map<String, BaseCommand> commands, MenuCommand menuCommand) {
        super(LandsDiscordBot.getPlugin(), name, name, "landsdiscordbot", null, commands, menuCommand);
    }

    @Override
    public CommandExecutor2 createAlias(String name) {
        return new RootCommand(name, this.getSubCommandMap(), this.getMenuCommand());
    }

    @Override
    public void initSubCommands() {
        GroupsMenuCommand groups = new GroupsMenuCommand();
        this.addMenuEntries(groups);
        this.addMenuCommand(new MenusCommand(this, groups));
        this.addSubCommands(new AdminCommand());
    }
}
