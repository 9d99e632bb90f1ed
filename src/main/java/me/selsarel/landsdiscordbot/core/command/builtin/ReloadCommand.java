package me.selsarel.landsdiscordbot.core.command.builtin;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.config.ConfigFile;
import me.selsarel.landsdiscordbot.core.config.SoundsConfig;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.gui.menu.AbstractMenuLoader;
import me.selsarel.landsdiscordbot.framework.gui.menu.bedrock.FormPlayer;
import me.selsarel.landsdiscordbot.gui.menu2.MenuConfig;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Base for the "reload" subcommand; subclasses add their own steps in afterReload, which runs only
 * after every shared config, language and menu reload has finished.
 */
public abstract class ReloadCommand extends BaseCommand {
    public ReloadCommand() {
        super("reload", true);
    }

    @Override
    public final boolean run(@NotNull CommandSender commandSender, String[] args) {
        Language.getMessenger().sendHeader(commandSender, ChatColor.GREEN + "Reloading", ChatColor.GRAY + "Config and Language");
        // Config files are reloaded first because the sound, language, menu and settings steps
        // below read from them.
        ConfigFile.reloadAll();
        SoundsConfig.loadSounds();
        Language.reload();
        // Menu loaders re-read their texts only after Language.reload, so they pick up the new
        // language data.
        MenuConfig.getMenuFile().forEach(AbstractMenuLoader::loadLanguage);
        FormPlayer.getLoaders().forEach(AbstractMenuLoader::loadLanguage);
        CorePlugin.getInstance().getMessageHandler().reload();
        CorePlugin.getInstance().reloadSettings();
        Language.getMessenger().sendMessage(commandSender, ChatColor.GRAY + "Config and language successfully reloaded." + ChatColor.RED + " Please note that some values can't be reloaded to provide the best performance for you.");

        // A failing subclass hook is logged and reported as a failed command, but the shared
        // reload above is kept.
        try {
            afterReload();
            return true;
        } catch (Throwable e) {
            CorePlugin.logError("Failed to call after reload actions.", e);
            return false;
        }
    }

    protected abstract void afterReload();
}
