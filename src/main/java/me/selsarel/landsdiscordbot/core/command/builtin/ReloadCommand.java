/*
 * Reloads sounds, language data, menu texts, the message handler and settings in a fixed order,
 * showing the sender a title before and a success message after. It then runs the subclass's
 * afterReload hook. run is final, so subclasses can only add steps after the built-in reload.
 */
package me.selsarel.landsdiscordbot.core.command.builtin;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.gui.menu.AbstractMenuLoader;
import me.selsarel.landsdiscordbot.framework.gui.menu.bedrock.FormPlayer;
import me.selsarel.landsdiscordbot.core.gui.menu.files.BedrockGui;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public abstract class ReloadCommand extends BaseCommand {
    public ReloadCommand() {
        super("reload", true);
    }

    @Override
    public final boolean run(@NotNull CommandSender commandSender, String[] args) {
        Language.getDefaultInstance().sendTitle(commandSender, ChatColor.GREEN + "Reloading", ChatColor.GRAY + "Config and Language");
        // Fully qualified because the imported BedrockGui is a different class, the one supplying
        // the menu files below.
        me.selsarel.landsdiscordbot.lib.config.BedrockGui.loadSounds();
        Language.reloadAll();
        // Menu loaders re-read their texts only after Language.reloadAll, so they pick up the new
        // language data.
        BedrockGui.getMenuFile().forEach(AbstractMenuLoader::loadLanguage);
        FormPlayer.getInstances().forEach(AbstractMenuLoader::loadLanguage);
        CorePlugin.getInstance().getMessageHandler().reload();
        CorePlugin.getInstance().reloadSettings();
        // The success message goes out before afterReload runs, so the sender sees it even if the
        // hook then fails.
        Language.getDefaultInstance().sendPrefixed(commandSender, ChatColor.GRAY + "Config and language successfully reloaded." + ChatColor.RED + " Please note that some values can't be reloaded to provide the best performance for you.");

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
